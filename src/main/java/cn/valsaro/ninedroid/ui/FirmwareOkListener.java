package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareOkListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareOkListener(UpdateFirmwareHandler paramUpdateFirmwareHandler)
  {
    this.handler = paramUpdateFirmwareHandler;
  }

  public void onClick(View paramView)
  {
    // The OK on the firmware result dialog leaves the screen.
    this.handler.owner.goBack();
  }
}
