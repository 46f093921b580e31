/*
 * Receives GATT callbacks for the main link, whose handle is the static BluetoothService.gatt, and
 * turns them into broadcasts through the service. Connection changes update the static
 * connectionState and broadcast an action. A new connection starts service discovery, and a
 * successful discovery hands the services to setupServices. Reads and notifications are broadcast
 * as data, each completed characteristic or descriptor write calls the static writeNext, and RSSI
 * reads are broadcast with the value as an extra.
 */
package cn.valsaro.ninedroid.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

class BluetoothGattListener extends BluetoothGattCallback {
    final BluetoothService service;

    BluetoothGattListener(BluetoothService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(BluetoothService.TAG, "[onConnectionStateChange] status:" + status + " newState:" + newState);
        // The link's own handle disconnected with a failed status (a link timeout) ends the link
        // as well.
        if (status == BluetoothGatt.GATT_SUCCESS || (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == BluetoothService.gatt)) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connectionState is set before the broadcast, so a receiver that reads it sees
                // the new state.
                BluetoothService.connectionState = BluetoothProfile.STATE_CONNECTED;
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTED");
                // Discovery runs on the stored static handle, not on the callback's gatt argument;
                // with no stored handle it is only logged, so onServicesDiscovered never fires for
                // this link.
                if (BluetoothService.gatt != null)
                    BluetoothService.gatt.discoverServices();
                else
                    Log.d(BluetoothService.TAG, "[onConnectionStateChange] STATE_CONNECTED BluetoothGatt is null.");
            } else if (newState == BluetoothProfile.STATE_CONNECTING)
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTING");
            else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                BluetoothService.connectionState = BluetoothProfile.STATE_DISCONNECTING;
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTING");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BluetoothService.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // Notifications are turned off while the handle still exists, before it is closed.
                service.setNotificationsEnabled(false);
                if (BluetoothService.gatt != null) {
                    // Closing releases the client. Clearing the field makes later failed-status
                    // disconnects of this gatt fail the identity test above, so they are only
                    // logged.
                    BluetoothService.gatt.close();
                    BluetoothService.gatt = null;
                } else {
                    Log.d(BluetoothService.TAG, "[onConnectionStateChange] STATE_DISCONNECTING BluetoothGatt is null.");
                }
                // The disconnect broadcast goes out after the handle is cleared, so receivers find
                // BluetoothService.gatt null.
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTED");
            }
        } else {
            // A failed status with newState connected is broadcast as a connect failure. Other
            // failed transitions, and a late disconnect of an earlier handle, are only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED)
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECT_FAILURE");
            Log.d(BluetoothService.TAG, "[onConnectionStateChange] status:" + status + " newState:" + newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // When discovery fails, setupServices is not called, so nothing is set up until discovery
        // runs again.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_GATT_SERVICES_DISCOVERED");
            service.setupServices(gatt.getServices());
        } else {
            Log.d(BluetoothService.TAG, "[onServicesDiscovered] status:" + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A failed read is only logged and nothing is broadcast.
            service.broadcastData("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE", characteristic);
        } else {
            Log.d(BluetoothService.TAG, "[onCharacteristicRead] status:" + status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // writeNext runs whatever the write status was, so a failed write still lets the next step
        // go ahead.
        super.onCharacteristicWrite(gatt, characteristic, status);
        BluetoothService.writeNext();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        // Notified values use the same action as reads, so receivers cannot tell the two apart.
        service.broadcastData("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE", bluetoothgattcharacteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // A descriptor write, such as enabling notifications, also moves on through writeNext
        // whatever its status.
        BluetoothService.writeNext();
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Intent intent = new Intent("cn.valsaro.ninedroid.services.ACTION_GATT_READ_RSSI");
        // The status is not checked before broadcasting.
        intent.putExtra("cn.valsaro.ninedroid.services.EXTRA_DATA", rssi);
        service.broadcastIntent(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }
}
