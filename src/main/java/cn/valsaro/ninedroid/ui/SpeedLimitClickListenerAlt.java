package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.BaseApplication;

class SpeedLimitClickListenerAlt
  implements DialogInterface.OnClickListener
{
  final SpeedSettingFragment host;
  private final String[] speeds;

  SpeedLimitClickListenerAlt(SpeedSettingFragment paramSpeedSettingFragment, String[] paramArrayOfString)
  {
    this.host = paramSpeedSettingFragment;
    this.speeds = paramArrayOfString;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Same as the limit listener: writes key 116 only while indication is enabled. The label and
    // "chooseItemLM" always update; "25" is sent as 25000.
    if (BaseApplication.protocolFactory.isIndicationEnabled())
      BaseApplication.deviceProtocol.writeShort((byte)116, (short)(1000 * Integer.parseInt(this.speeds[paramInt])));
    this.host.litSpeedText.setText(this.speeds[paramInt] + "km/h");
    this.host.prefsEditor.putInt("chooseItemLM", paramInt).commit();
    paramDialogInterface.dismiss();
  }
}
