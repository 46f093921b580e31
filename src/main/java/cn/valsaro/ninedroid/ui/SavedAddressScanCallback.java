/*
 * LE scan callback for automatic reconnection: each result's address is compared with the one
 * saved under key_address in bleConfigPrefs, and a match calls connect when a service is bound.
 */
package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class SavedAddressScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final SlidingMenuFragment outer;

  SavedAddressScanCallback(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    String str = this.outer.bleConfigPrefs.getString("key_address", null);
    if ((str != null) && (str.equals(device.getAddress())) && (this.outer.bluetoothService != null))
      this.outer.bluetoothService.connect(device.getAddress());
  }
}
