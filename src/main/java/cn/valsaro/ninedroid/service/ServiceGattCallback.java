package cn.valsaro.ninedroid.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

/**
 * Second GATT callback, for the miGatt link. It only tracks that handle and passes discovered
 * services to setupMiServices.
 */
class ServiceGattCallback extends BluetoothGattCallback {
	final BluetoothService service;

	ServiceGattCallback(BluetoothService bluetoothservice) {
		service = bluetoothservice;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt bluetoothgatt, int i,
			int j) {
		super.onConnectionStateChange(bluetoothgatt, i, j);
		// The band's own handle disconnected with a failed status (a link timeout) is closed too.
		if (i == 0 || (j == 0 && bluetoothgatt == service.miGatt)) {
			if (j == 2) {
				// An already stored handle is used first. Otherwise the handle from this callback
				// is adopted before discovery starts.
				if (service.miGatt != null) {
					service.miGatt.discoverServices();
				} else {
					service.miGatt = bluetoothgatt;
					service.miGatt.discoverServices();
				}
			} else if (j == 0) {
				// On disconnect the handle is closed and cleared, so the next connected state
				// adopts the callback's handle again.
				if (service.miGatt != null) {
					service.miGatt.close();
					service.miGatt = null;
				} else {
					Log.d(BluetoothService.TAG,
							(new StringBuilder(
									"[Mi onConnectionStateChange] STATE_DISCONNECTING BluetoothGatt is null."))
									.toString());
				}
			}
		} else {
			// Any other non-success status is only logged, and miGatt is left as it is.
			Log.d(BluetoothService.TAG,
					(new StringBuilder("[Mi onConnectionStateChange] status:"))
							.append(i).append(" newState:").append(j)
							.toString());
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int i) {
		super.onServicesDiscovered(bluetoothgatt, i);
		// Runs for every discovery result, whatever the status i.
		service.setupMiServices(bluetoothgatt.getServices());
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
		super.onCharacteristicRead(bluetoothgatt, bluetoothgattcharacteristic,
				i);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
		super.onCharacteristicWrite(bluetoothgatt, bluetoothgattcharacteristic,
				i);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic) {
		super.onCharacteristicChanged(bluetoothgatt,
				bluetoothgattcharacteristic);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt bluetoothgatt,
			BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
		super.onDescriptorRead(bluetoothgatt, bluetoothgattdescriptor, i);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt bluetoothgatt,
			BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
		super.onDescriptorWrite(bluetoothgatt, bluetoothgattdescriptor, i);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt bluetoothgatt, int i) {
		super.onReliableWriteCompleted(bluetoothgatt, i);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt bluetoothgatt, int i, int j) {
		super.onReadRemoteRssi(bluetoothgatt, i, j);
	}

	@Override
	public void onMtuChanged(BluetoothGatt bluetoothgatt, int i, int j) {
		super.onMtuChanged(bluetoothgatt, i, j);
	}
}
