package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareRetryListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareRetryListener(UpdateFirmwareHandler paramUpdateFirmwareHandler)
  {
    this.handler = paramUpdateFirmwareHandler;
  }

  public void onClick(View paramView)
  {
    // Reruns the full version request after a network error.
    this.handler.owner.checkFirmwareVersion();
  }
}
