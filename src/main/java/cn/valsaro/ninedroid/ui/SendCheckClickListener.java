package cn.valsaro.ninedroid.ui;

import android.view.View;

class SendCheckClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  SendCheckClickListener(FirmwareUpdateFragment paramFirmwareUpdateFragment)
  {
    this.owner = paramFirmwareUpdateFragment;
  }

  public void onClick(View paramView)
  {
    // Posts code 10 instead of calling directly, so the check runs on uiHandler's thread.
    this.owner.uiHandler.sendEmptyMessage(10);
  }
}
