/*
 * Closes the dialog and clears ChecksumCalculator.enabled, a static flag, so every user of that
 * class sees the change, not just this fragment.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.device.ChecksumCalculator;

class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  CancelDialogListener(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ChecksumCalculator.enabled = false;
  }
}
