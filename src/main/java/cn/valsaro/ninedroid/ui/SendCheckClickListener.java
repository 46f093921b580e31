/*
 * On click, sends an empty message with what 10 to the owning fragment's uiHandler.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class SendCheckClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  SendCheckClickListener(FirmwareUpdateFragment owner)
  {
    this.owner = owner;
  }

  public void onClick(View v)
  {
    this.owner.uiHandler.sendEmptyMessage(10);
  }
}
