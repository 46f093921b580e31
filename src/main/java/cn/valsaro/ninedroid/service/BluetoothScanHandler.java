/*
 * Starts or stops a BLE scan on the service's adapter, depending on message.what: 0 starts and 1
 * stops, and other codes are ignored. Each case broadcasts its search action and updates
 * service.scanning before calling the adapter.
 */
package cn.valsaro.ninedroid.service;

import android.os.Handler;
import android.os.Message;

class BluetoothScanHandler implements Handler.Callback {
    final BluetoothService service;

    BluetoothScanHandler(BluetoothService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 0:
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_SEARCH_START");
                service.scanning = true;
                // stopLeScan needs the same callback object that was passed to startLeScan, so
                // both cases use service.leScanCallback.
                service.bluetoothAdapter.startLeScan(service.leScanCallback);
                break;

            case 1:
                service.broadcastAction("cn.valsaro.ninedroid.services.ACTION_SEARCH_STOP");
                service.scanning = false;
                service.bluetoothAdapter.stopLeScan(service.leScanCallback);
                break;
        }
        return false;
    }
}
