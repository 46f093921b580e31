/*
 * Owns the single GATT link: connect opens it with BluetoothGattListener, setupServices chooses
 * the data characteristics and turns notifications on, and close releases it. Outgoing frames are
 * cut into 20-byte chunks and queued in a static list, and only one characteristic or descriptor
 * write is outstanding at a time; writeNext sends the next chunk. The queue object is the lock for
 * the queue, the writing flag and the write characteristic, because the static sendData can run on
 * any thread while GATT completions arrive on a Bluetooth callback thread. A second, separate link
 * serves a Mi band's alert characteristic.
 */
package cn.valsaro.ninedroid.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.common.GattProfileRegistry;
import cn.valsaro.ninedroid.device.ProtocolFactory;

/**
 * The BLE link to the vehicle. Frames from the protocols go out through sendData; what the vehicle
 * notifies is broadcast as ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA.
 */
public class BluetoothService extends Service {

	static String TAG = "BluetoothService";

	/** Client Characteristic Configuration descriptor, which switches notifications on. */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** One characteristic write carries at most 20 bytes at the default MTU. */
	private static final int CHUNK_SIZE = 20;

	/** 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. */
	static int connectionState = 0;
	/**
	 * Static so the static sendData and writeNext can reach it; there is one vehicle link at a
	 * time.
	 */
	static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic writeCharacteristic;

	/** Chunks waiting to be written; BLE takes one write at a time. */
	private static final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
	private static boolean writing = false;

	/**
	 * Separate GATT link for a Mi band, with its own callback; setupMiServices fills the alert
	 * characteristic.
	 */
	BluetoothGatt miGatt;
	private BluetoothGattCharacteristic miAlertCharacteristic;
	private final ServiceGattCallback miGattCallback = new ServiceGattCallback(this);

	boolean scanning = false;
	BluetoothAdapter bluetoothAdapter;
	BluetoothAdapter.LeScanCallback leScanCallback;
	private Handler scanHandler;

	private final IBinder binder = new BLEBinder();

	public class BLEBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Scan messages go through this main-thread Handler to BluetoothScanHandler.
		scanHandler = new Handler(new BluetoothScanHandler(this));
		// The result is dropped; without an adapter, connect later returns false.
		initialize();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Finds the phone's Bluetooth adapter; false when there is none.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null)
			return false;
		bluetoothAdapter = manager.getAdapter();
		return bluetoothAdapter != null;
	}

	/**
	 * Links to the vehicle with this address. The outcome arrives as a broadcast from
	 * BluetoothGattListener.
	 */
	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null)
			return false;
		// getRemoteDevice throws IllegalArgumentException for a malformed address, before any
		// state here changes.
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		BaseApplication.getInstance().getDeviceInfo().setMacAddress(address);
		connectionState = 1;
		// autoConnect false makes one direct attempt now; returning true means only that the
		// attempt began.
		gatt = device.connectGatt(this, false, new BluetoothGattListener(this));
		return true;
	}

	public void disconnect() {
		// Keeps gatt so the disconnect callback can still arrive; close is what releases it.
		if (gatt != null)
			gatt.disconnect();
	}

	public void close() {
		// Flags go off and the queue empties before gatt is released, so no queued chunk targets a
		// closed link.
		setNotificationsEnabled(false);
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	public BluetoothDevice getConnectedDevice() {
		return gatt == null ? null : gatt.getDevice();
	}

	void broadcastAction(String action) {
		sendBroadcast(new Intent(action));
	}

	void broadcastData(String action, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		intent.putExtra("cn.valsaro.ninedroid.services.EXTRA_DATA", characteristic.getValue());
		sendBroadcast(intent);
	}

	void broadcastIntent(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * Picks the data characteristics of the vehicle's module (GattProfileRegistry) and switches its
	 * notifications on. Then the protocols may send.
	 */
	void setupServices(List<BluetoothGattService> services) {
		for (BluetoothGattService service : services) {
			// UUID.toString gives lower-case hex, the form the registry is queried with.
			String serviceUuid = service.getUuid().toString();
			if (!GattProfileRegistry.isKnownDevice(serviceUuid))
				continue;
			BluetoothGattCharacteristic notify = null;
			BluetoothGattCharacteristic write = null;
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				// When several characteristics qualify, the last in the service's order takes each
				// role, and one characteristic may take both.
				int properties = GattProfileRegistry.getCharacteristicProperties(serviceUuid,
						characteristic.getUuid().toString());
				// The Nordic module's TX characteristic is listed as "read"; it notifies.
				if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ)) != 0)
					notify = characteristic;
				if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
					write = characteristic;
			}
			// A service without data from the vehicle (the Mi band's alert) is not the data link.
			if (notify == null)
				continue;
			// The HMSoft module receives on the characteristic it notifies on.
			writeCharacteristic = write != null ? write : notify;
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// Setting writing before the descriptor write makes sendData queue chunks instead of
			// writing over this pending operation; the queue starts at the next writeNext call.
			synchronized (writeQueue) {
				writing = true;
				if (!gatt.writeDescriptor(descriptor))
					writing = false;
			}
			// Flags go on right after the request, before the descriptor write completes; frames
			// sent meanwhile wait in the queue.
			setNotificationsEnabled(true);
		}
	}

	/**
	 * The protocols send only while these flags are set: from the moment the link's notifications
	 * are on until it ends.
	 */
	void setNotificationsEnabled(boolean enabled) {
		ProtocolFactory factory = new ProtocolFactory();
		factory.setNotifyEnabled(enabled);
		factory.setIndicationEnabled(enabled);
		// Pending chunks are dropped and writeCharacteristic cleared, so sendData ignores frames
		// until setupServices runs again.
		if (!enabled) {
			synchronized (writeQueue) {
				writeQueue.clear();
				writing = false;
				writeCharacteristic = null;
			}
		}
	}

	/**
	 * Finds the Mi band's alert level characteristic, which makes the band vibrate when written.
	 */
	void setupMiServices(List<BluetoothGattService> services) {
		for (BluetoothGattService service : services) {
			String serviceUuid = service.getUuid().toString();
			if (!GattProfileRegistry.isKnownDevice(serviceUuid))
				continue;
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				// Only properties exactly equal to PROPERTY_WRITE qualify, not write combined with
				// notify; the last match wins.
				if (GattProfileRegistry.getCharacteristicProperties(serviceUuid,
						characteristic.getUuid().toString()) == BluetoothGattCharacteristic.PROPERTY_WRITE)
					miAlertCharacteristic = characteristic;
			}
		}
	}

	/**
	 * Sends frame[0..len) to the vehicle in writes of at most 20 bytes, in order, after the writes
	 * already queued.
	 */
	public static void sendData(byte[] frame, short len) {
		synchronized (writeQueue) {
			if (gatt == null || writeCharacteristic == null)
				return;
			// Example: len 45 gives chunks [0,20), [20,40) and [40,45), written in that order; len
			// 0 queues nothing.
			for (int i = 0; i < len; i += CHUNK_SIZE)
				writeQueue.add(Arrays.copyOfRange(frame, i, Math.min(len, i + CHUNK_SIZE)));
			// While a write or descriptor write is pending, the new chunks wait for writeNext.
			if (!writing)
				writeNext();
		}
	}

	/**
	 * Writes the next queued chunk. Called when the previous write has completed.
	 */
	static void writeNext() {
		synchronized (writeQueue) {
			// Cleared first, so an empty queue or a lost link leaves the service idle and the next
			// sendData starts writing at once.
			writing = false;
			byte[] chunk = writeQueue.poll();
			if (chunk == null || gatt == null || writeCharacteristic == null)
				return;
			writeCharacteristic.setValue(chunk);
			writing = true;
			// A write the stack refuses leaves writing false, so the next sendData calls writeNext
			// again.
			if (!gatt.writeCharacteristic(writeCharacteristic))
				writing = false;
		}
	}
}
