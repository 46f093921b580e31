/*
 * LE scan callback that keeps only devices whose name is non-null and accepted by
 * BaseApplication.isSupportedDeviceName. View changes must happen on the UI thread, so
 * AddDeviceRunnable is posted there.
 */
package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cn.valsaro.ninedroid.BaseApplication;

class NameFilterScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final SlidingMenuFragment outer;

  NameFilterScanCallback(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    String str = device.getName();
    if ((str != null) && (BaseApplication.isSupportedDeviceName(str)))
      this.outer.getActivity().runOnUiThread(new AddDeviceRunnable(this, device, rssi));
  }
}
