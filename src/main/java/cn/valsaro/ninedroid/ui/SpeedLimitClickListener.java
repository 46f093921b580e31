/*
 * Handles a pick in the speed-limit list. When indication is enabled, the chosen speed times 1000
 * is written as a short to offset 116, e.g. "20" becomes 20000. It then updates the label, stores
 * the index under "chooseItemLM" and dismisses. A non-numeric entry throws NumberFormatException.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.BaseApplication;

class SpeedLimitClickListener
  implements DialogInterface.OnClickListener
{
  final SpeedSettingFragment host;
  private final String[] speeds;

  SpeedLimitClickListener(SpeedSettingFragment host, String[] speeds)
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
