/*
 * Handles a tap on a scanned-device row, whose tag holds the BluetoothDevice: it stores the name
 * in the application, connects by address and closes the search popup.
 */
package cn.valsaro.ninedroid.ui;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.util.UiFileUtils;

class DeviceSelectListener
  implements View.OnClickListener
{
  final SlidingMenuFragment outer;

  DeviceSelectListener(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(View v) {
    this.outer.connectedDevice = ((BluetoothDevice)v.getTag());
    // connectedDevice is already overwritten with the tag before this check, even when no service
    // is bound.
    if ((this.outer.bluetoothService != null) && (this.outer.connectedDevice != null))
    {
      String str = this.outer.connectedDevice.getName();
      // A device with no name is not connected; a toast is shown and the popup stays open.
      if (str == null) {
        UiFileUtils.showToastText(this.outer.getActivity(), "The name of bluetooth device is null.");
      } else {
        BaseApplication.getInstance().setDeviceName(str);
        this.outer.bluetoothService.connect(this.outer.connectedDevice.getAddress());
        this.outer.searchPopup.dismiss();
        this.outer.searchPopup = null;
      }
    }
  }
}
