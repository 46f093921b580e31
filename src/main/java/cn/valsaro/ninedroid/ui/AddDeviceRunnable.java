/*
 * UI-thread task that adds a scanned device's row once, with its signal strength; foundDevices is
 * checked first and updated afterwards, so later sightings of the same device are skipped.
 */
package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothDevice;

class AddDeviceRunnable
  implements Runnable
{
  private final BluetoothDevice device;
  final NameFilterScanCallback outer;
  private final int rssi;

  AddDeviceRunnable(NameFilterScanCallback outer, BluetoothDevice device, int rssi)
  {
    this.outer = outer;
    this.device = device;
    this.rssi = rssi;
  }

  public void run() {
    if (!this.outer.outer.foundDevices.contains(this.device)) {
      this.outer.outer.addDeviceView(this.device, this.rssi);
      this.outer.outer.foundDevices.add(this.device);
    }
  }
}
