package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cn.valsaro.ninedroid.BaseApplication;

class NameFilterScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  final SlidingMenuFragment outer;

  NameFilterScanCallback(SlidingMenuFragment paramMyFragment)
  {
    this.outer = paramMyFragment;
  }

  /**
   * Unnamed or unsupported devices are dropped. Accepted ones are posted to the UI thread before
   * the shared list is touched.
   */
  public void onLeScan(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte) {
    String str = paramBluetoothDevice.getName();
    if ((str != null) && (BaseApplication.isSupportedDeviceName(str)))
      this.outer.getActivity().runOnUiThread(new AddDeviceRunnable(this, paramBluetoothDevice, paramInt));
  }
}
