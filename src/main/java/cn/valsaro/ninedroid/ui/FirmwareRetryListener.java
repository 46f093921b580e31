/*
 * Retry-button listener for UpdateFirmwareHandler's network-error dialog: on click it calls
 * checkFirmwareVersion() on the handler's owning fragment to run the version check again.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareRetryListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareRetryListener(UpdateFirmwareHandler handler)
  {
    this.handler = handler;
  }

  public void onClick(View v)
  {
    this.handler.owner.checkFirmwareVersion();
  }
}
