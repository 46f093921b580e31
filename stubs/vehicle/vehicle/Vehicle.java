// Stands in for the vehicle (types 1, 2, 3): its BLE serial module, controller registers, motion and firmware loader.
package vehicle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A vehicle in radio range of the phone. It advertises under its name, takes one GATT link, reads
 * 55 AA frames from what the phone writes and answers through notifications. Register values are
 * little-endian shorts; the rider rides it for 60 s, steps off for 30 s, and again, unless it is
 * locked or remote-controlled. Time is the (Robolectric) uptime clock.
 */
public class Vehicle {

	/**
	 * The phone's adapter (scan) and GATT client. In a test: {@code @Config(shadows = {
	 * VehicleRadio.Adapter.class, VehicleRadio.Gatt.class })}, as an annotation cannot take this array.
	 */
	public static final Class<?>[] SHADOWS = { VehicleRadio.Adapter.class, VehicleRadio.Gatt.class };

	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String[] NAME = { null, "NVA10001", "NOP20002", "NMINI003" };
	private static final String[] SERIAL = { null, "V1A15120C00123", "V2B16030D00456", "V3C17110E00789" };
	private static final String[] ADDRESS = { null, "00:1A:7D:DA:71:01", "00:1A:7D:DA:71:02", "00:1A:7D:DA:71:03" };
	/** Controller address in the frames it takes, and in its register replies. */
	private static final int[] UNIT = { 0, 6, 9, 10 }, REPLY = { 0, 6, 9, 13 };
	private static final int FLASH_SIZE = 0x40000;

	private static Vehicle[] fleet = new Vehicle[4];
	private static Object owner;

	/**
	 * Puts the vehicle of this type (1, 2 or 3) in range, powered on, and returns it. There is one
	 * per type and application; a powered-off one is switched on again.
	 */
	public static synchronized Vehicle inRange(int type) {
		if (owner != RuntimeEnvironment.getApplication()) {
			owner = RuntimeEnvironment.getApplication();
			fleet = new Vehicle[4];
		}
		if (fleet[type] == null)
			fleet[type] = new Vehicle(type);
		Vehicle v = fleet[type];
		synchronized (v) {
			if (!v.powered)
				v.powerOn();
		}
		VehicleRadio.advertise(v);
		return v;
	}

	static synchronized List<Vehicle> all() {
		List<Vehicle> list = new ArrayList<Vehicle>();
		for (Vehicle v : fleet)
			if (v != null && owner == RuntimeEnvironment.getApplication())
				list.add(v);
		return list;
	}

	public final int type;
	public final String address;
	private final short[] reg = new short[256];
	/** Firmware images installed by the loader, by unit address. */
	public final Map<Integer, byte[]> firmware = new HashMap<Integer, byte[]>();

	boolean powered;
	BluetoothGatt link;
	boolean subscribed;
	List<BluetoothGattService> services;
	BluetoothGattCharacteristic notifier;

	private final byte[] frame = new byte[300];
	private int pos, need;

	private long clock;
	private double cycle, speed, accel, turn, battery, temperature, tiltPitch = 1.5, tiltRoll = -0.8;
	private double odometer, rideDistance, remoteDistance, trip, tripRide, tripRemote;
	private double onTime, rideTime, remoteTime, tripOn, tripRideTime, tripRemoteTime;

	private int iapUnit = -1, iapSize, iapCount, iapNext;
	private boolean iapVerified;
	private byte[] iapData;

	private Vehicle(int type) {
		this.type = type;
		address = ADDRESS[type];
		battery = new int[] { 0, 85, 72, 64 }[type];
		odometer = new int[] { 0, 1234567, 321000, 45678 }[type];
		rideDistance = odometer * 0.9;
		remoteDistance = odometer * 0.01;
		onTime = odometer / 3;
		rideTime = odometer / 4;
		remoteTime = odometer / 200;
		temperature = 25;
		text(16, SERIAL[type]);
		text(23, "123456");
		text(224, NAME[type]);
		reg[26] = (short) new int[] { 0, 0x138, 0x115, 0x125 }[type];
		reg[102] = 0x120;
		reg[103] = 0x118;
		reg[104] = (short) (type == 1 ? 0x105 : 0);
		reg[29] = (short) (type == 1 ? 0x200 : 0);
		reg[32] = 0x5;
		reg[33] = 125;
		reg[115] = (short) new int[] { 0, 20000, 18000, 16000 }[type];
		reg[116] = 10000;
		reg[125] = 6000;
		reg[129] = 0x0201; reg[130] = 0x0403; reg[131] = 0x0605; reg[132] = 0x0007;
		reg[133] = 5; reg[135] = 5;
		reg[144] = 1; reg[145] = 2; reg[146] = 80; reg[149] = 60;
		reg[161] = 50;
		reg[198] = 0;
		for (int i = 200; i < 208; i += 2) {
			reg[i] = (short) ((i - 200) * 15 << 8 | 240);
			reg[i + 1] = (short) (120 << 8);
		}
		reg[210] = 5;
		reg[211] = 0x3;
		powerOn();
	}

	/** Its power button: the link drops and the vehicle is off until it is put in range again. */
	public synchronized void powerOff() {
		VehicleRadio.drop(this);
		powered = false;
	}

	/** The workshop installs another controller firmware, version 0xXYZ = X.Y.Z (register 26). */
	public synchronized void installFirmware(int version) {
		reg[26] = (short) version;
	}

	/** The register as the controller holds it, 0..65535 (brought up to the clock first). */
	public synchronized int register(int index) {
		advance();
		return reg[index] & 0xFFFF;
	}

	/** The name the vehicle advertises. */
	public synchronized String name() {
		String name = "";
		for (int i = 224; i < 228; i++)
			name += "" + (char) (reg[i] & 0xFF) + (char) (reg[i] >> 8 & 0xFF);
		return name.replace("\0", "");
	}

	/** The phone's device object for this vehicle, named as the vehicle advertises. */
	BluetoothDevice device() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(name());
		shadow.setGattConnectionInterceptor(gatt -> VehicleRadio.connectRequest(this, gatt));
		return device;
	}

	/**
	 * A formula of type and uptime stands in for the signal strength. With type 1 it steps through
	 * -58, -59, …, -62 and back, one step every 700 ms. A real radio's reading varies with
	 * distance and surroundings.
	 */
	int rssi() {
		return -52 - 6 * type - (int) (SystemClock.uptimeMillis() / 700 % 5);
	}

	boolean advertising() {
		return powered && link == null;
	}

	/** The GATT table of the module: HMSoft (one characteristic both ways) on type 1, Nordic UART on 2 and 3. */
	synchronized void attach(BluetoothGatt gatt) {
		advance();
		link = gatt;
		subscribed = false;
		pos = 0;
		reg[178] |= 0x8;
		int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
		BluetoothGattService service = new BluetoothGattService(serviceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx;
		if (type == 1) {
			notifier = rx = new BluetoothGattCharacteristic(uuid("0000ffe1"),
					notify | write | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ
							| BluetoothGattCharacteristic.PERMISSION_WRITE);
		} else {
			rx = new BluetoothGattCharacteristic(uuid("6e400002"), write, BluetoothGattCharacteristic.PERMISSION_WRITE);
			notifier = new BluetoothGattCharacteristic(uuid("6e400003"), notify, 0);
			service.addCharacteristic(rx);
		}
		notifier.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifier);
		services = Arrays.asList(service);
	}

	UUID serviceUuid() {
		return uuid(type == 1 ? "0000ffe0" : "6e400001");
	}

	private static UUID uuid(String head) {
		return UUID.fromString(head + (head.startsWith("6e") ? "-b5a3-f393-e0a9-e50e24dcca9e" : "-0000-1000-8000-00805f9b34fb"));
	}

	synchronized void detach() {
		link = null;
		subscribed = false;
		reg[178] &= ~0x8;
	}

	/** Bytes the phone wrote: a serial stream of 55 AA L addr cmd idx payload[L-2] csLo csHi frames. */
	synchronized void receive(byte[] data) {
		advance();
		for (byte b : data) {
			int v = b & 0xFF;
			if (pos < 2) {
				pos = v == 0xAA && pos == 1 ? 2 : v == 0x55 ? 1 : 0;
				continue;
			}
			frame[pos++] = b;
			if (pos == 3) {
				need = v + 6;
				if (v < 2)
					pos = 0;
			} else if (pos == need) {
				pos = 0;
				take(frame, need);
			}
		}
	}

	private void take(byte[] f, int n) {
		int sum = 0;
		for (int i = 2; i < n - 2; i++)
			sum += f[i] & 0xFF;
		if ((~sum & 0xFFFF) != ((f[n - 2] & 0xFF) | (f[n - 1] & 0xFF) << 8))
			return;
		int unit = f[3] & 0xFF, cmd = f[4] & 0xFF, idx = f[5] & 0xFF;
		byte[] payload = Arrays.copyOfRange(f, 6, n - 2);
		if (cmd >= 7 && cmd <= 10)
			iap(unit, cmd, idx, payload);
		else if (unit != UNIT[type])
			return;
		else if (cmd == 1 && payload.length == 1) {
			int count = Math.min(payload[0] & 0xFF, 2 * (256 - idx));
			byte[] data = new byte[count];
			for (int i = 0; i < count; i++)
				data[i] = (byte) (reg[idx + i / 2] >> 8 * (i % 2));
			answer(REPLY[type], 1, idx, data);
		} else if (cmd == 3)
			for (int i = 0; i + 1 < payload.length && idx + i / 2 < 256; i += 2)
				write(idx + i / 2, (short) ((payload[i] & 0xFF) | payload[i + 1] << 8));
	}

	private void answer(int unit, int cmd, int idx, byte[] data) {
		byte[] f = new byte[data.length + 8];
		f[0] = 0x55;
		f[1] = (byte) 0xAA;
		f[2] = (byte) (data.length + 2);
		f[3] = (byte) unit;
		f[4] = (byte) cmd;
		f[5] = (byte) idx;
		System.arraycopy(data, 0, f, 6, data.length);
		int sum = 0;
		for (int i = 2; i < f.length - 2; i++)
			sum += f[i] & 0xFF;
		f[f.length - 2] = (byte) ~sum;
		f[f.length - 1] = (byte) (~sum >> 8);
		VehicleRadio.send(this, f);
	}

	private static boolean writable(int r) {
		return r >= 16 && r <= 25 || r >= 112 && r <= 125 || r >= 128 && r <= 136 || r >= 144 && r <= 149
				|| r >= 161 && r <= 165 || r >= 198 && r <= 211 || r == 214 || r >= 224 && r <= 227;
	}

	/** A register write from the phone; 112-122 are commands. */
	private void write(int r, short v) {
		if (!writable(r))
			return;
		reg[r] = v;
		boolean on = v != 0;
		int mode = reg[179];
		switch (r) {
		case 112: // lock (0 unlocks, as type 2 sends)
		case 113: // unlock
			bit(0x2, r == 112 && on);
			bit(0x10, false);
			reg[29] = (short) (r == 112 && on ? reg[29] | 0x2 : reg[29] & ~0x2);
			break;
		case 114:
			bit(0x1, on);
			break;
		case 117: // calibrate the level, locked only
			if (on && mode == 3)
				tiltPitch = tiltRoll = 0;
			break;
		case 120: // reboot, not while ridden
		case 121: // power off, not while ridden
			if (on && mode != 2) {
				VehicleRadio.drop(this);
				if (r == 120)
					tripReset();
				else
					powered = false;
			}
			break;
		case 122: // remote control: nobody on it, not locked
			bit(0x10, on && mode == 0);
			break;
		case 227: // the BLE name, advertised from now on
			device();
			break;
		}
		if (r == 112 || r == 113 || r == 117 || r == 120 || r == 121)
			reg[r] = 0;
		publish();
	}

	private void bit(int mask, boolean set) {
		reg[178] = (short) (set ? reg[178] | mask : reg[178] & ~mask);
	}

	/**
	 * IAP: enter (size), data (index, bytes), CRC (~byte sum), restart; status 0 ok, 1 size, 4 not locked, 5 index, 6 busy, 7 frame, 8 CRC.
	 * A restarted unit runs its image, whose first two bytes (little-endian) are its version register (controller 26, driver 102, AHRS 103, dashboard 104).
	 */
	private void iap(int unit, int cmd, int idx, byte[] p) {
		boolean present = unit == UNIT[type] || type == 1 && (unit == 254 || unit == 4 || unit == 7 && (reg[29] & 0x200) != 0)
				|| type == 3 && (unit == 11 || unit == 12);
		if (!present)
			return;
		int value = p.length == 4 ? (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | p[3] << 24 : -1;
		int status;
		if (cmd == 7) {
			status = (reg[29] & 0x2) == 0 ? 4 : iapUnit >= 0 && iapUnit != unit ? 6 : value <= 0 || value > FLASH_SIZE ? 1 : 0;
			if (status == 0) {
				iapUnit = unit;
				iapSize = value;
				iapData = new byte[value];
				iapCount = iapNext = 0;
				iapVerified = false;
			}
		} else if (cmd == 8) {
			status = iapUnit != unit || p.length == 0 ? 7 : idx != (iapNext & 0xFF) ? 5 : iapCount + p.length > iapSize ? 1 : 0;
			if (status == 0) {
				System.arraycopy(p, 0, iapData, iapCount, p.length);
				iapCount += p.length;
				iapNext++;
			}
		} else if (cmd == 9) {
			int sum = 0;
			for (int i = 0; iapData != null && i < iapCount; i++)
				sum += iapData[i] & 0xFF;
			status = iapUnit != unit || p.length != 4 ? 7 : iapCount != iapSize || ~sum != value ? 8 : 0;
			iapVerified = status == 0;
			if (iapVerified && type == 3 && unit != 12) { // the mini's controller and BLE module take a verified image without a restart
				firmware.put(unit, iapData);
				iapUnit = -1;
			}
		} else {
			status = iapUnit != unit ? 7 : iapVerified ? 0 : 8;
			int versionRegister = unit == UNIT[type] ? 26 : unit == 254 ? 102 : unit == 4 ? 103 : unit == 7 ? 104 : 0;
			if (status == 0) {
				firmware.put(unit, iapData);
				if (versionRegister > 0)
					reg[versionRegister] = (short) ((iapData[0] & 0xFF) | iapData[1] << 8);
			}
			if (iapUnit == unit)
				iapUnit = -1;
		}
		answer(unit == UNIT[type] ? REPLY[type] : unit, cmd, status, new byte[0]);
	}

	private void powerOn() {
		powered = true;
		clock = SystemClock.uptimeMillis();
		cycle = speed = accel = 0;
		tripReset();
		publish();
	}

	private void tripReset() {
		trip = tripRide = tripRemote = tripOn = tripRideTime = tripRemoteTime = 0;
		speed = 0;
	}

	/** Runs the vehicle up to the clock, in 100 ms steps. */
	synchronized void advance() {
		long now = SystemClock.uptimeMillis();
		if (!powered)
			clock = now;
		for (; clock + 100 <= now; clock += 100)
			step(0.1);
		publish();
	}

	private void step(double dt) {
		boolean locked = (reg[178] & 0x2) != 0, remote = (reg[178] & 0x10) != 0;
		if (!locked && !remote)
			cycle = (cycle + dt) % 90;
		boolean rider = !locked && !remote && cycle < 60;
		double cap = (reg[178] & 0x1) != 0 ? reg[116] & 0xFFFF : reg[115] & 0xFFFF;
		double target = battery <= 0 ? 0 : rider ? cap * 0.9 * Math.sin(Math.PI * cycle / 60)
				: remote ? Math.min(Math.abs(reg[124]), reg[125] & 0xFFFF) : 0;
		accel = Math.max(-3000, Math.min(3000, (target - speed) / dt));
		speed += accel * dt;
		turn = rider ? 400 * Math.sin(cycle / 3) : remote ? reg[123] / 2.0 : 0;
		double metres = speed * dt / 3600;
		odometer += metres;
		trip += metres;
		onTime += dt;
		tripOn += dt;
		if (rider) {
			rideDistance += metres;
			tripRide += metres;
			rideTime += dt;
			tripRideTime += dt;
		}
		if (remote) {
			remoteDistance += metres;
			tripRemote += metres;
			remoteTime += dt;
			tripRemoteTime += dt;
		}
		battery = Math.max(0, battery - metres / 400 - dt / 3600);
		temperature += (25 + amps() * 2 - temperature) * dt / 120;
		int mode = locked ? 3 : remote ? 4 : rider ? 2 : 0;
		reg[31] = reg[179] = (short) mode;
	}

	private double amps() {
		return 0.3 + speed / 4000 + Math.max(0, accel) / 500;
	}

	/** Writes the state into the registers. */
	private void publish() {
		int pct = (int) Math.ceil(battery);
		set(180, pct);
		set(34, pct);
		set(35, pct);
		set(36, Math.max(0, pct - 1));
		set(37, pct * 25);
		set(181, speed);
		set(38, speed);
		set(39, speed + turn);
		set(40, speed - turn);
		set(182, tripRideTime > 0 ? tripRide / tripRideTime * 3600 : 0);
		set2(183, odometer);
		set(185, trip / 10);
		set(186, tripOn);
		set2(41, rideDistance);
		set2(45, remoteDistance);
		set(47, tripRide / 10);
		set(49, tripRemote / 10);
		set2(50, onTime);
		set2(52, rideTime);
		set2(56, remoteTime);
		set(58, tripOn);
		set(59, tripRideTime);
		set(61, tripRemoteTime);
		set(187, temperature * 10);
		set(62, temperature * 10);
		set(63, (25 + (temperature - 25) / 3) * 10);
		set(64, (25 + (temperature - 25) / 4) * 10);
		double volts = 50 + 0.08 * battery - amps() * 0.05;
		for (int r : new int[] { 71, 72, 73, 188 })
			set(r, volts * 100);
		set(74, 1205);
		set(75, 501);
		set(189, amps() * 100);
		set(80, amps() * 100);
		set(81, amps() * 50);
		set(82, amps() * 50);
		set(97, (tiltPitch + accel / 2000) * 100);
		set(98, (tiltRoll + turn / 200) * 100);
		set(99, accel / 100);
		set(100, turn / 20);
		int warning = pct < 10 ? 1 : 0;
		set(177, warning);
		set(28, warning);
		bit(0x4, warning != 0);
		bit(0x400, reg[179] == 2);
	}

	private void set(int r, double value) {
		reg[r] = (short) Math.round(value);
	}

	private void set2(int r, double value) {
		long v = Math.round(value);
		reg[r] = (short) v;
		reg[r + 1] = (short) (v >> 16);
	}

	private void text(int r, String s) {
		for (int i = 0; i < s.length(); i += 2)
			reg[r + i / 2] = (short) (s.charAt(i) | (i + 1 < s.length() ? s.charAt(i + 1) << 8 : 0));
	}
}
