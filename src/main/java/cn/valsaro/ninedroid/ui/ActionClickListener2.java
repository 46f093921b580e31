package cn.valsaro.ninedroid.ui;

import android.view.View;

class ActionClickListener2
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  ActionClickListener2(FirmwareUpdateFragment paramFirmwareUpdateFragment)
  {
    this.owner = paramFirmwareUpdateFragment;
  }

  public void onClick(View paramView)
  {
    // Delegates to the fragment's check action.
    this.owner.onCheckClicked();
  }
}
