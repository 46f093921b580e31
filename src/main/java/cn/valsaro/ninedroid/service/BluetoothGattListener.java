package cn.valsaro.ninedroid.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.util.Log;

/**
 * Main GATT callback. It turns connection, discovery and data events into service broadcasts, and
 * it closes the static gatt on disconnect.
 */
class BluetoothGattListener extends BluetoothGattCallback {
    final BluetoothService service;

    BluetoothGattListener(BluetoothService bluetoothservice) {
        service = bluetoothservice;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothgatt, int i, int j) {
        Log.d(BluetoothService.TAG, (new StringBuilder("[onConnectionStateChange] status:")).append(i).append(" newState:").append(j).toString());
        // Status 0 is GATT_SUCCESS. newState uses the profile constants: 0 disconnected, 1
        // connecting, 2 connected, 3 disconnecting. The link's own handle disconnected with a
        // failed status (a link timeout) ends the link as well.
        if (i == 0 || (j == 0 && bluetoothgatt == BluetoothService.gatt)) {
            if (j == 2) {
                BluetoothService.connectionState = 2;
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTED");
                // Discovery starts only once the link is up, and its result arrives in
                // onServicesDiscovered.
                if (BluetoothService.gatt != null)
                    BluetoothService.gatt.discoverServices();
                else
                    Log.d(BluetoothService.TAG, "[onConnectionStateChange] STATE_CONNECTED BluetoothGatt is null.");
            } else if (j == 1)
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTING");
            else if (j == 3) {
                BluetoothService.connectionState = 3;
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTING");
            } else if (j == 0) {
                BluetoothService.connectionState = 0;
                service.setNotificationsEnabled(false);
                // The handle is closed before it is cleared, so the released handle is never
                // reused. The disconnected broadcast goes out after this cleanup.
                if (BluetoothService.gatt != null) {
                    BluetoothService.gatt.close();
                    BluetoothService.gatt = null;
                } else {
                    Log.d(BluetoothService.TAG, "[onConnectionStateChange] STATE_DISCONNECTING BluetoothGatt is null.");
                }
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTED");
            }
        } else {
            // A failed status with newState connected is broadcast as a connect failure. Other
            // failed transitions, and a late disconnect of an earlier handle, are only logged.
            if (j == 2)
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECT_FAILURE");
            Log.d(BluetoothService.TAG, (new StringBuilder("[onConnectionStateChange] status:")).append(i).append(" newState:").append(j).toString());
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int i) {
        if (i == 0) {
            service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_SERVICES_DISCOVERED");
            // Listeners get the discovered broadcast before setupServices runs.
            service.setupServices(bluetoothgatt.getServices());
        } else {
            Log.d(BluetoothService.TAG, (new StringBuilder("[onServicesDiscovered] status:")).append(i).toString());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        if (i == 0) {
            service.broadcastData("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE", bluetoothgattcharacteristic);
        } else {
            Log.d(BluetoothService.TAG, (new StringBuilder("[onCharacteristicRead] status:")).append(i).toString());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        super.onCharacteristicWrite(bluetoothgatt, bluetoothgattcharacteristic, i);
        BluetoothService.writeNext();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        // Notifications and successful reads share the same ACTION_DATA_AVAILABLE broadcast.
        service.broadcastData("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE", bluetoothgattcharacteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt bluetoothgatt, BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
        super.onDescriptorRead(bluetoothgatt, bluetoothgattdescriptor, i);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothgatt, BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
        super.onDescriptorWrite(bluetoothgatt, bluetoothgattdescriptor, i);
        BluetoothService.writeNext();
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt bluetoothgatt, int i) {
        super.onReliableWriteCompleted(bluetoothgatt, i);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt bluetoothgatt, int i, int j) {
        Intent intent = new Intent("cn.valsaro.ninedroid.services.ACTION_GATT_READ_RSSI");
        // i is the RSSI reading. The status j is not checked before broadcasting.
        intent.putExtra("cn.valsaro.ninedroid.services.EXTRA_DATA", i);
        service.broadcastIntent(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt bluetoothgatt, int i, int j) {
        super.onMtuChanged(bluetoothgatt, i, j);
    }
}
