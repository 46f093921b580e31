/*
 * Gives the fragment its BluetoothService once bound and starts the scan timer; on disconnect it
 * stops the timer and then clears the reference.
 */
package cn.valsaro.ninedroid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valsaro.ninedroid.service.BluetoothService;

class BluetoothServiceConnection
  implements ServiceConnection
{
  final SlidingMenuFragment outer;

  BluetoothServiceConnection(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onServiceConnected(ComponentName name, IBinder service) {
    this.outer.bluetoothService = ((BluetoothService.BLEBinder)service).getService();
    // If initialize() fails, finish() is called on getActivity() and the scan timer never starts.
    if (!this.outer.bluetoothService.initialize()) {
      this.outer.getActivity().finish();
    } else {
      this.outer.startScanTimer();
    }
  }

  public void onServiceDisconnected(ComponentName name) {
    this.outer.stopScanTimer();
    // DeviceSelectListener and SavedAddressScanCallback test this field for null, so after a
    // disconnect they no longer call connect.
    this.outer.bluetoothService = null;
  }
}
