package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareRetryCancelListener
  implements View.OnClickListener
{
  final UpdateFirmwareHandler handler;

  FirmwareRetryCancelListener(UpdateFirmwareHandler paramUpdateFirmwareHandler)
  {
    this.handler = paramUpdateFirmwareHandler;
  }

  /**
   * Body is empty; Cancel triggers no further action.
   */
  public void onClick(View paramView)
  {
  }
}
