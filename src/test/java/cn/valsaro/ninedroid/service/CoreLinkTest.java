/*
 * Tests the link layer without a simulated vehicle. connect() binds BluetoothService to a shadow
 * device and publishes a UART service with a write characteristic, rx, that records each chunk,
 * and a notify characteristic, tx. It then reports the connected state so the service discovers
 * them and turns notifications on. Each test sets a device name to pick the protocol, then
 * inspects rx.values for outgoing frames or pushes bytes in through receive(). NAMES, TYPE_CODES
 * and REPLY_CODES are parallel arrays indexed by type minus one.
 */
package cn.valsaro.ninedroid.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.Protocol10;
import cn.valsaro.ninedroid.device.Protocol6;
import cn.valsaro.ninedroid.device.Protocol9;

/**
 * The app's link as it joins: the name picks the protocol, the protocol's frames leave through
 * BluetoothService as characteristic writes, and notified bytes come back in the EXTRA_DATA
 * broadcast that the protocol parses. The vehicle side here is Robolectric's plain GATT shadow
 * with a Nordic UART service.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreLinkTest {

	/**
	 * Entry t is the name of type t + 1, the code that type writes into its requests, and the code
	 * expected in its replies. Type 3 sends 10 but answers with 13.
	 */
	static final String[] NAMES = { "N2U00001", "NOP00002", "NMini003" };
	static final int[] TYPE_CODES = { 6, 9, 10 };
	static final int[] REPLY_CODES = { 6, 9, 13 };

	/** Keeps every value the app sets on it, so each chunk written is seen. */
	static class RecordingCharacteristic extends BluetoothGattCharacteristic {
		/**
		 * One copy is kept per setValue call, in call order.
		 */
		final List<byte[]> values = new ArrayList<byte[]>();

		RecordingCharacteristic(String uuid, int properties) {
			super(UUID.fromString(uuid), properties, PERMISSION_READ | PERMISSION_WRITE);
		}

		@Override
		public boolean setValue(byte[] value) {
			// Cloning keeps the recorded chunk intact if the caller reuses its buffer.
			values.add(value.clone());
			return super.setValue(value);
		}
	}

	BluetoothService service;
	/**
	 * rx is where the app writes, and tx is where the vehicle notifies.
	 */
	RecordingCharacteristic rx;
	BluetoothGattCharacteristic tx;

	@Before
	public void connect() {
		Application app = RuntimeEnvironment.getApplication();
		// BLUETOOTH_CONNECT is granted before connecting, which the platform's Bluetooth connect
		// calls require on newer releases.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		service = Robolectric.setupService(BluetoothService.class);
		assertTrue(service.connect("00:11:22:33:44:55"));

		BluetoothGattService uart = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		rx = new RecordingCharacteristic("6e400002-b5a3-f393-e0a9-e50e24dcca9e", BluetoothGattCharacteristic.PROPERTY_WRITE);
		tx = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(rx);
		uart.addCharacteristic(tx);
		// The service is added to the handle that connect left in the static
		// BluetoothService.gatt, so discovery finds it.
		shadowOf(BluetoothService.gatt).addDiscoverableService(uart);
		// Status 0 with state 2 is a successful connection. This starts discovery and the
		// notification setup.
		shadowOf(service.getConnectedDevice()).simulateGattConnectionChange(0, 2);
		assertTrue(BaseApplication.protocolFactory.isNotifyEnabled());
	}

	@Test
	public void nameRulePicksProtocol() {
		Class<?>[] expected = { Protocol6.class, Protocol9.class, Protocol10.class };
		for (int t = 0; t < 3; t++) {
			BaseApplication.getInstance().setDeviceName(NAMES[t]);
			// The index in NAMES plus one is the device type.
			assertEquals(t + 1, BaseApplication.getInstance().getDeviceType());
			assertEquals(expected[t], BaseApplication.deviceProtocol.getClass());
			assertTrue(BaseApplication.isSupportedDeviceName(NAMES[t]));
		}
	}

	@Test
	public void eachTypeFramesReadAndWrite() {
		for (int t = 0; t < 3; t++) {
			BaseApplication.getInstance().setDeviceName(NAMES[t]);
			byte T = (byte) TYPE_CODES[t];
			rx.values.clear();
			// This is a read request for 14 registers from 0x10. The next call writes the single
			// value 1 to 0x70.
			BaseApplication.deviceProtocol.writeCommandPair((byte) 0x10, (byte) 14);
			BaseApplication.deviceProtocol.writeShort((byte) 0x70, (short) 1);
			// checksum = ~(sum from the length byte on), low byte first
			int readSum = ~(3 + T + 1 + 0x10 + 14) & 0xFFFF;
			// For type 1, with T at 6, the read sum is 3+6+1+16+14 = 40, giving 0xFFD7 and the
			// bytes D7 FF. The write sum is 4+6+3+112+1 = 126, giving 0xFF81.
			int writeSum = ~(4 + T + 3 + 0x70 + 1) & 0xFFFF;
			assertEquals(2, rx.values.size());
			assertArrayEquals(bytes(0x55, 0xAA, 3, T, 1, 0x10, 14, readSum, readSum >> 8), rx.values.get(0));
			// In the write frame, the 3 is the command and the value 1 follows as two bytes, low
			// byte first.
			assertArrayEquals(bytes(0x55, 0xAA, 4, T, 3, 0x70, 1, 0, writeSum, writeSum >> 8), rx.values.get(1));
		}
		// A frame longer than one write goes out as 20 bytes and then the rest, in order.
		rx.values.clear();
		BaseApplication.deviceProtocol.writePacket((byte) 0x20, (byte) 10, new byte[20]);
		assertEquals(20, rx.values.get(0).length);
		// The 20-byte payload plus 8 bytes of header, address and checksum make 28, sent as 20 and
		// then 8.
		assertEquals(8, rx.values.get(1).length);
	}

	@Test
	public void parserTakesGoodFramesOnly() {
		for (int t = 0; t < 3; t++) {
			BaseApplication.getInstance().setDeviceName(NAMES[t]);
			DeviceProtocol protocol = BaseApplication.deviceProtocol;
			// flush clears the parser and registers left by the previous type, so the first
			// assertion depends only on this frame.
			protocol.flush();
			int code = REPLY_CODES[t];
			receive(frame(code, 0x10, 0x4241, 0x4443), false);
			assertEquals(0x4241, protocol.readShortAt(0x10));
			assertEquals(0x4443, protocol.readShortAt(0x11));
			// A frame whose checksum no longer matches is dropped, so the registers keep 0x4241
			// and 0x4443.
			receive(frame(code, 0x10, 0x1111, 0x2222), true);
			// A well-formed reply carrying another type's code is also dropped.
			receive(frame(REPLY_CODES[(t + 1) % 3], 0x10, 0x3333, 0x4444), false);
			assertEquals(0x4241, protocol.readShortAt(0x10));
			assertEquals(0x4443, protocol.readShortAt(0x11));
		}
	}

	@Test
	public void noisyLengthByteIsSkipped() {
		for (int t = 0; t < 3; t++) {
			BaseApplication.getInstance().setDeviceName(NAMES[t]);
			BaseApplication.deviceProtocol.flush();
			// A header with a length byte of 253 must not swallow the good frame that follows, so
			// the parser has to find its start again.
			receive(bytes(0x55, 0xAA, 0xFD), false);
			receive(frame(REPLY_CODES[t], 0x10, 0x4241, 0x4443), false);
			assertEquals(0x4241, BaseApplication.deviceProtocol.readShortAt(0x10));
		}
	}

	@Test
	public void linkTimeoutEndsTheLink() {
		BluetoothGatt gatt = BluetoothService.gatt;
		// A failure status of 8 with the disconnected state has to close the handle, clear the
		// static gatt and state, and broadcast the disconnect.
		shadowOf(service.getConnectedDevice()).simulateGattConnectionChange(8, 0);
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals(null, BluetoothService.gatt);
		assertEquals(0, BluetoothService.connectionState);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTED", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void bandLinkTimeoutClosesItsHandle() {
		// A second device, reached on its own handle held in miGatt, goes through the same
		// callback class.
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		BluetoothGatt gatt = band.connectGatt(RuntimeEnvironment.getApplication(), false, new ServiceGattCallback(service));
		service.miGatt = gatt;
		shadowOf(band).simulateGattConnectionChange(8, 0);
		assertTrue(shadowOf(gatt).isClosed());
		// The timeout closes this handle and clears only miGatt.
		assertEquals(null, service.miGatt);
	}

	/** A register reply: 55 AA L code 01 start values... checksum. */
	static byte[] frame(int code, int start, int v1, int v2) {
		// The layout is the header, a length of 6, the code, command 1, the start register, two
		// values low byte first, and two checksum bytes.
		byte[] f = bytes(0x55, 0xAA, 6, code, 1, start, v1, v1 >> 8, v2, v2 >> 8, 0, 0);
		int sum = 0;
		// The sum covers bytes 2 to 9, from the length through the last value. For code 6, start
		// 0x10 and values 0x4241 and 0x4443, the sum is 295 (0x127), whose complement 0xFED8 goes
		// out as D8 FE.
		for (int i = 2; i < 10; i++)
			sum += f[i] & 0xFF;
		f[10] = (byte) ~sum;
		f[11] = (byte) (~sum >> 8);
		return f;
	}

	/** The vehicle notifies the frame; the broadcast's bytes go to the protocol as GattReceiver does. */
	void receive(byte[] frame, boolean corrupt) {
		if (corrupt)
			frame[6] ^= 1;
		tx.setValue(frame);
		// Calling the callback directly stands in for a notification from the vehicle.
		shadowOf(BluetoothService.gatt).getGattCallback().onCharacteristicChanged(BluetoothService.gatt, tx);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE", last.getAction());
		// Each byte is fed to the protocol one at a time from EXTRA_DATA, as the app's receiver
		// does.
		for (byte b : last.getByteArrayExtra("cn.valsaro.ninedroid.services.EXTRA_DATA"))
			BaseApplication.deviceProtocol.writeByte(b);
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}
}
