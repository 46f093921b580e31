/*
 * Handles a pick in the normal-speed list. When indication is enabled, the speed times 1000 is
 * written as a short to offset 115, e.g. "15" becomes 15000. It then sets normalSpeedText, stores
 * the index under "chooseItemNM" and dismisses. which must be a valid index into speeds.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.BaseApplication;

class SpeedNormalClickListener
  implements DialogInterface.OnClickListener
{
  final SpeedSettingFragment host;
  private final String[] speeds;

  SpeedNormalClickListener(SpeedSettingFragment host, String[] speeds)
  {
    this.host = host;
    this.speeds = speeds;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (BaseApplication.protocolFactory.isIndicationEnabled())
      BaseApplication.deviceProtocol.writeShort((byte)115, (short)(1000 * Integer.parseInt(this.speeds[which])));
    this.host.normalSpeedText.setText(this.speeds[which] + "km/h");
    this.host.prefsEditor.putInt("chooseItemNM", which).commit();
    dialog.dismiss();
  }
}
