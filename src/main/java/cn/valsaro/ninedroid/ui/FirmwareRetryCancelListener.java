/*
 * Cancel-button listener for the network-error retry dialog built by UpdateFirmwareHandler; its
 * onClick takes no action.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareRetryCancelListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareRetryCancelListener(UpdateFirmwareHandler handler)
  {
    this.handler = handler;
  }

  public void onClick(View v)
  {
  }
}
