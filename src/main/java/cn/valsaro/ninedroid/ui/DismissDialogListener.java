/*
 * Dialog button handler that only dismisses the dialog whose button was pressed.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class DismissDialogListener
  implements DialogInterface.OnClickListener
{
  final SlidingMenuFragment outer;

  DismissDialogListener(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
