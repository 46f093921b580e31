// Stands in for the radio between phone and vehicle: shadows of the phone's BluetoothAdapter (LE scan) and BluetoothGatt (GATT client).
package vehicle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Everything the radio carries arrives on the main looper, as the platform's callbacks arrive on
 * their own thread: scan results, connection changes, write completions and notifications of at
 * most 20 bytes (the default MTU). One write or descriptor write is in flight at a time.
 */
public class VehicleRadio {

	static void post(Runnable r, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delay);
	}

	/** Shows the vehicle to the scans running now. */
	static void advertise(Vehicle v) {
		v.device();
		Adapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		for (BluetoothAdapter.LeScanCallback callback : adapter.getLeScanCallbacks())
			adapter.report(v, callback, null);
	}

	/** A connectGatt to the vehicle's address: it links if it is advertising, else the attempt times out. */
	static void connectRequest(Vehicle v, BluetoothGatt gatt) {
		synchronized (v) {
			if (v.advertising()) {
				v.attach(gatt);
				post(() -> callback(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED), 0);
			} else
				post(() -> {
					if (v.link != gatt)
						callback(gatt).onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
				}, 30000);
		}
	}

	/** The vehicle ends the link (reboot, power off). */
	static void drop(Vehicle v) {
		BluetoothGatt gatt = v.link;
		if (gatt == null)
			return;
		v.detach();
		post(() -> callback(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED), 0);
	}

	/** Bytes from the vehicle, notified in pieces of 20 while the phone has subscribed. */
	static void send(Vehicle v, byte[] bytes) {
		BluetoothGatt gatt = v.link;
		BluetoothGattCharacteristic c = v.notifier;
		if (gatt == null || !v.subscribed)
			return;
		for (int i = 0; i < bytes.length; i += 20) {
			byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
			post(() -> {
				Gatt shadow = Shadow.extract(gatt);
				if (v.link == gatt && shadow.registered.contains(c)) {
					c.setValue(piece);
					callback(gatt).onCharacteristicChanged(gatt, c, piece);
				}
			}, 0);
		}
	}

	/** The app's callback; a closed client gets nothing. */
	private static android.bluetooth.BluetoothGattCallback callback(BluetoothGatt gatt) {
		Gatt shadow = Shadow.extract(gatt);
		return shadow.isClosed() ? new android.bluetooth.BluetoothGattCallback() {} : shadow.getGattCallback();
	}

	/** Flags, the service UUID and the complete local name, as the module advertises them. */
	static byte[] scanRecord(Vehicle v) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 2, 0x01, 0x06 }, 0, 3);
		UUID uuid = v.serviceUuid();
		ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		b.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
		if (v.type == 1)
			out.write(new byte[] { 3, 0x03, b.get(12), b.get(13) }, 0, 4);
		else {
			out.write(new byte[] { 17, 0x07 }, 0, 2);
			out.write(b.array(), 0, 16);
		}
		byte[] name = v.name().getBytes();
		out.write(name.length + 1);
		out.write(0x09);
		out.write(name, 0, name.length);
		return Arrays.copyOf(out.toByteArray(), 62);
	}

	/** The phone's adapter: Bluetooth is on, and LE scans see the vehicles in range. */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {

		/**
		 * Bluetooth is always on from construction in this stub, whereas Android's adapter reports
		 * whatever state the phone's radio is actually in.
		 */
		public Adapter() {
			setState(BluetoothAdapter.STATE_ON);
		}

		@Implementation
		protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
			if (!super.startLeScan(serviceUuids, callback))
				return false;
			for (Vehicle v : Vehicle.all())
				report(v, callback, serviceUuids);
			return true;
		}

		void report(Vehicle v, BluetoothAdapter.LeScanCallback callback, UUID[] serviceUuids) {
			if (serviceUuids != null && serviceUuids.length > 0 && !Arrays.asList(serviceUuids).contains(v.serviceUuid()))
				return;
			post(() -> {
				if (getLeScanCallbacks().contains(callback) && v.advertising())
					callback.onLeScan(v.device(), v.rssi(), scanRecord(v));
			}, 0);
		}
	}

	/** The phone's GATT client, linked to a vehicle by connectGatt. */
	@Implements(BluetoothGatt.class)
	public static class Gatt extends ShadowBluetoothGatt {

		@RealObject
		BluetoothGatt gatt;
		final Set<BluetoothGattCharacteristic> registered = new HashSet<BluetoothGattCharacteristic>();
		private volatile boolean busy;

		private Vehicle linked() {
			for (Vehicle v : Vehicle.all())
				if (v.link == gatt)
					return v;
			return null;
		}

		@Implementation
		protected boolean connect() {
			for (Vehicle v : Vehicle.all())
				if (v.address.equals(gatt.getDevice().getAddress()) && v.link != gatt)
					connectRequest(v, gatt);
			return true;
		}

		@Implementation
		protected void disconnect() {
			Vehicle v = linked();
			if (v != null) {
				v.detach();
				post(() -> callback(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED), 0);
			}
		}

		@Implementation
		protected void close() {
			super.close();
			Vehicle v = linked();
			if (v != null)
				v.detach();
		}

		@Implementation
		protected boolean discoverServices() {
			Vehicle v = linked();
			if (v == null)
				return false;
			for (BluetoothGattService service : v.services)
				addDiscoverableService(service);
			post(() -> {
				if (!isClosed())
					super.discoverServices();
			}, 0);
			return true;
		}

		/**
		 * This stub always returns true, even when no vehicle is linked or the client has already
		 * been closed, and only changes the local registered set; Android returns false once the
		 * client has been closed.
		 */
		@Implementation
		protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
			if (enable)
				registered.add(c);
			else
				registered.remove(c);
			return true;
		}

		@Implementation
		protected boolean writeDescriptor(BluetoothGattDescriptor d) {
			return writeDescriptor(d, d.getValue()) == BluetoothStatusCodes.SUCCESS;
		}

		@Implementation
		protected int writeDescriptor(BluetoothGattDescriptor d, byte[] value) {
			Vehicle v = linked();
			if (v == null)
				return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
			if (!take())
				return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
			if (Vehicle.CCCD.equals(d.getUuid()) && d.getCharacteristic() == v.notifier)
				v.subscribed = value != null && value.length > 0 && (value[0] & 3) != 0;
			post(() -> {
				busy = false;
				callback(gatt).onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
			}, 0);
			return BluetoothStatusCodes.SUCCESS;
		}

		@Implementation
		protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
			return writeCharacteristic(c, c.getValue(), c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
		}

		@Implementation
		protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
			Vehicle v = linked();
			if (v == null)
				return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
			if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
					| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0 || !v.services.contains(c.getService()))
				return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
			if (!take())
				return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
			byte[] bytes = value.clone();
			post(() -> {
				busy = false;
				callback(gatt).onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
			}, 0);
			v.receive(bytes);
			return BluetoothStatusCodes.SUCCESS;
		}

		private synchronized boolean take() {
			if (busy)
				return false;
			busy = true;
			return true;
		}

		@Implementation
		protected boolean readRemoteRssi() {
			Vehicle v = linked();
			if (v == null)
				return false;
			post(() -> callback(gatt).onReadRemoteRssi(gatt, v.rssi(), BluetoothGatt.GATT_SUCCESS), 0);
			return true;
		}
	}
}
