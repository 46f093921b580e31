/*
 * On click, asks the owning FirmwareUpdateFragment to run checkFirmwareVersion().
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class LinkClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  LinkClickListener(FirmwareUpdateFragment owner)
  {
    this.owner = owner;
  }

  public void onClick(View v)
  {
    this.owner.checkFirmwareVersion();
  }
}
