package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothDevice;

class AddDeviceRunnable
  implements Runnable
{
  private final BluetoothDevice device;
  final NameFilterScanCallback outer;
  private final int rssi;

  AddDeviceRunnable(NameFilterScanCallback paramCallback, BluetoothDevice paramDevice, int paramRssi)
  {
    this.outer = paramCallback;
    this.device = paramDevice;
    this.rssi = paramRssi;
  }

  /**
   * Runs on the UI thread, so this contains-then-add cannot interleave. A device hit by repeated
   * scans is listed once.
   */
  public void run() {
    if (!this.outer.outer.foundDevices.contains(this.device)) {
      this.outer.outer.addDeviceView(this.device, this.rssi);
      this.outer.outer.foundDevices.add(this.device);
    }
  }
}
