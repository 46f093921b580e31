/*
 * Runs the real BluetoothService against the VehicleRadio shadows for each type in turn. Each
 * round scans, connects by address, lets the device name pick the protocol, requests two register
 * blocks, and compares them with the vehicle's own registers before disconnecting. A receiver
 * registered once at the start feeds every notified byte to the protocol. The main looper is idled
 * after each asynchronous step, so the callbacks and broadcasts have run before the next check.
 */
package cn.valsaro.ninedroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.valsaro.ninedroid.BaseApplication;
import vehicle.Vehicle;
import vehicle.VehicleRadio;

/**
 * Connect and read, for each vehicle type: the scan finds the vehicle, BluetoothService links to it,
 * the protocol its name picks frames a read request, and the vehicle's register values come back
 * through the ACTION_DATA_AVAILABLE broadcast into the protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VehicleRadio.Adapter.class, VehicleRadio.Gatt.class })
public class VehicleLinkTest {

	@Test
	public void connectsAndReadsEachVehicle() {
		Context app = RuntimeEnvironment.getApplication();
		// SlidingMenuFragment's GattReceiver: every byte received goes to the protocol
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (byte b : intent.getByteArrayExtra("cn.valsaro.ninedroid.services.EXTRA_DATA"))
					BaseApplication.deviceProtocol.writeByte(b);
			}
		}, new IntentFilter("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE"), Context.RECEIVER_NOT_EXPORTED);
		BluetoothService service = Robolectric.setupService(BluetoothService.class);

		for (int type = 1; type <= 3; type++) {
			Vehicle vehicle = Vehicle.inRange(type);
			List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
			// Every advertising device is collected, and only the one at vehicle.address is used.
			// If none matches, device stays null and the connect line throws.
			BluetoothAdapter.LeScanCallback scan = (device, rssi, record) -> found.add(device);
			service.bluetoothAdapter.startLeScan(scan);
			idle();
			service.bluetoothAdapter.stopLeScan(scan);
			BluetoothDevice device = null;
			for (BluetoothDevice d : found)
				if (d.getAddress().equals(vehicle.address))
					device = d;

			assertTrue(service.connect(device.getAddress()));
			idle();
			// The protocol is chosen from the connected device's name, as the app does.
			BaseApplication.getInstance().setDeviceName(service.getConnectedDevice().getName());
			assertEquals(type, BaseApplication.getInstance().getDeviceType());
			assertTrue(BaseApplication.protocolFactory.isNotifyEnabled());
			// The flush drops the previous round's registers, so they cannot satisfy this round's
			// assertions.
			BaseApplication.deviceProtocol.flush();

			// This reads 14 registers from 0x10 and then 28 from 0xB0, which is 176. Only 16 to 22
			// and 176 to 189 are compared.
			BaseApplication.deviceProtocol.writeCommandPair((byte) 0x10, (byte) 14);
			BaseApplication.deviceProtocol.writeCommandPair((byte) 0xB0, (byte) 28);
			idle();
			for (int r = 16; r < 23; r++)
				assertEquals(vehicle.register(r), BaseApplication.deviceProtocol.readShortAt(r) & 0xFFFF);
			for (int r = 176; r < 190; r++)
				assertEquals(vehicle.register(r), BaseApplication.deviceProtocol.readShortAt(r) & 0xFFFF);
			assertEquals(2, BaseApplication.deviceProtocol.getLength());
			// The totals match the two requests: two reads, and 28 plus 14 registers.
			assertEquals(28 + 14, BaseApplication.deviceProtocol.getCount());

			service.disconnect();
			idle();
			// The disconnect clears the static gatt, so the next type connects on a fresh handle.
			assertEquals(null, BluetoothService.gatt);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
