/*
 * Dialog button handler that binds the activity to CheckUpdateServeice through the fragment's
 * deviceConnection, creating the service if needed because of BIND_AUTO_CREATE.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.valsaro.ninedroid.service.CheckUpdateServeice;

class BindUpdateServiceListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  BindUpdateServiceListener(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(DialogInterface dialog, int which) {
    // The bind happens only while the fragment's resumed flag is false; otherwise the click has no
    // effect.
    if (!this.outer.resumed) {
      Intent intent = new Intent(this.outer.getActivity(), CheckUpdateServeice.class);
      this.outer.getActivity().bindService(intent, this.outer.deviceConnection, Context.BIND_AUTO_CREATE);
    }
  }
}
