package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  DismissDialogListener(SlidingMenuFragment paramMyFragment)
  {
    this.outer = paramMyFragment;
  }

  /**
   * Only closes the dialog, with no other effect.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
  }
}
