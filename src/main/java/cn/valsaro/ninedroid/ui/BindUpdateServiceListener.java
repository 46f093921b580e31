package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.valsaro.ninedroid.service.CheckUpdateServeice;

class BindUpdateServiceListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  BindUpdateServiceListener(SlidingMenuFragment paramMyFragment)
  {
    this.outer = paramMyFragment;
  }

  /**
   * Binds only while resumed is false. Flag 1 is Context.BIND_AUTO_CREATE, so the service is
   * created if it is not running.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    if (!this.outer.resumed) {
      Intent localIntent = new Intent(this.outer.getActivity(), CheckUpdateServeice.class);
      this.outer.getActivity().bindService(localIntent, this.outer.deviceConnection, 1);
    }
  }
}
