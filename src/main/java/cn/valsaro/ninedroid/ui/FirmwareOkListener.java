/*
 * On click, calls goBack() on the handler's owning fragment; UpdateFirmwareHandler uses it for the
 * update-finished dialog's confirm button.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareOkListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareOkListener(UpdateFirmwareHandler handler)
  {
    this.handler = handler;
  }

  public void onClick(View v)
  {
    this.handler.owner.goBack();
  }
}
