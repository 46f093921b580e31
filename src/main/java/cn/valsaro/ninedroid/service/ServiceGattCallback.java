/*
 * Handles GATT callbacks for a second connection, held in service.miGatt, with no broadcasts. On
 * connect it starts service discovery, taking the callback's handle when miGatt is null. On
 * disconnect it closes and clears miGatt. Each discovery result is passed to setupMiServices. The
 * other callbacks only call the base BluetoothGattCallback methods, which do nothing.
 */
package cn.valsaro.ninedroid.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class ServiceGattCallback extends BluetoothGattCallback {
	final BluetoothService service;

	ServiceGattCallback(BluetoothService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		// The band's own handle disconnected with a failed status (a link timeout) is closed too.
		if (status == BluetoothGatt.GATT_SUCCESS || (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == service.miGatt)) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// When miGatt is already set, discovery runs on that stored handle rather than on
				// the callback's gatt argument.
				if (service.miGatt != null) {
					service.miGatt.discoverServices();
				} else {
					service.miGatt = gatt;
					service.miGatt.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (service.miGatt != null) {
					// After close and clearing, a later failed disconnect for the same gatt no
					// longer matches miGatt and is only logged.
					service.miGatt.close();
					service.miGatt = null;
				} else {
					Log.d(BluetoothService.TAG,
							"[Mi onConnectionStateChange] STATE_DISCONNECTING BluetoothGatt is null.");
				}
			}
		} else {
			// Any other non-success status is only logged, and miGatt is left as it is.
			Log.d(BluetoothService.TAG, "[Mi onConnectionStateChange] status:" + status
					+ " newState:" + newState);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// The status is not checked, so a failed discovery can pass an empty or partial list to
		// setupMiServices.
		super.onServicesDiscovered(gatt, status);
		// Runs for every discovery result, whatever its status.
		service.setupMiServices(gatt.getServices());
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic,
				status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic,
				status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic) {
		super.onCharacteristicChanged(bluetoothgatt,
				bluetoothgattcharacteristic);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		super.onMtuChanged(gatt, mtu, status);
	}
}
