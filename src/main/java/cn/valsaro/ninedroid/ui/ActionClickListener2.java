/*
 * Forwards a View click to onCheckClicked() on the FirmwareUpdateFragment given at construction.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class ActionClickListener2
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  ActionClickListener2(FirmwareUpdateFragment owner)
  {
    this.owner = owner;
  }

  public void onClick(View v)
  {
    this.owner.onCheckClicked();
  }
}
