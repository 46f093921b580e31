package cn.valsaro.ninedroid.ui;

import android.view.View;

class LinkClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  LinkClickListener(FirmwareUpdateFragment paramFirmwareUpdateFragment)
  {
    this.owner = paramFirmwareUpdateFragment;
  }

  public void onClick(View paramView)
  {
    // Starts the version request directly on the clicking thread.
    this.owner.checkFirmwareVersion();
  }
}
