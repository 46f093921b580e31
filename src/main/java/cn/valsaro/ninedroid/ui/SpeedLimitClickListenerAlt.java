/*
 * Handles a pick in a speed-limit list. When indication is enabled, it writes the speed times 1000
 * as a short to offset 116, so "25" gives 25000. It then shows the speed, saves the index as
 * "chooseItemLM" and closes the dialog. A short holds up to 32767.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.BaseApplication;

class SpeedLimitClickListenerAlt
  implements DialogInterface.OnClickListener
{
  final SpeedSettingFragment host;
  private final String[] speeds;

  SpeedLimitClickListenerAlt(SpeedSettingFragment host, String[] speeds)
  {
    this.host = host;
    this.speeds = speeds;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (BaseApplication.protocolFactory.isIndicationEnabled())
      BaseApplication.deviceProtocol.writeShort((byte)116, (short)(1000 * Integer.parseInt(this.speeds[which])));
    this.host.litSpeedText.setText(this.speeds[which] + "km/h");
    this.host.prefsEditor.putInt("chooseItemLM", which).commit();
    dialog.dismiss();
  }
}
