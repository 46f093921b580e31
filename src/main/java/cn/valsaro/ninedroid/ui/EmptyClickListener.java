package cn.valsaro.ninedroid.ui;

import android.view.View;

class EmptyClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  EmptyClickListener(FirmwareUpdateFragment paramFirmwareUpdateFragment)
  {
    this.owner = paramFirmwareUpdateFragment;
  }

  /**
   * Body is empty; the click triggers no action.
   */
  public void onClick(View paramView)
  {
  }
}
