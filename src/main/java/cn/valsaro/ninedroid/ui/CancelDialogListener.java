package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.device.ChecksumCalculator;

class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  CancelDialogListener(SlidingMenuFragment paramMyFragment)
  {
    this.outer = paramMyFragment;
  }

  /**
   * This clears the static ChecksumCalculator.enabled flag, which every user of that class shares.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
    ChecksumCalculator.enabled = false;
  }
}
