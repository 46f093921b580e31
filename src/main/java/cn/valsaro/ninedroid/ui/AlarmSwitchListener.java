/*
 * Sends the alarm switch state to the device as a short write, but only while indications are
 * enabled; otherwise toggling changes the UI alone.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class AlarmSwitchListener
  implements CompoundButton.OnCheckedChangeListener
{
  final SoundSettingFragment outer;

  AlarmSwitchListener(SoundSettingFragment outer)
  {
    this.outer = outer;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if (this.outer.connectionManager.isIndicationEnabled())
    {
      // Checked sends 0 and unchecked sends 1, which matches SoundSettingHandler: it checks the
      // switch when the alarm value read back is 0.
      if (isChecked)
      {
        this.outer.device.writeShort((byte) -120, (short)0);
        return;
      }
      this.outer.device.writeShort((byte) -120, (short)1);
    }
  }
}
