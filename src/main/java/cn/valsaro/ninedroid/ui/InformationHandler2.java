/*
 * Receives the messages posted by InformationFragment2's timer tasks on the handler's thread.
 * Message 1 carries three raw readings. These are formatted into the fragment's temperatures array
 * in the unit chosen by "nb_tag", and then the adapter is refreshed. Message 2 triggers a device
 * write.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class InformationHandler2 extends Handler
{
  final InformationFragment2 owner;

  InformationHandler2(InformationFragment2 informationFragment2)
  {
    this.owner = informationFragment2;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      if (this.owner.prefs.getInt("nb_tag", 0) == 1)
      {
        // Raw tenths go through C × 9 / 5 + 32: 253 gives 25.3, then 77.54, shown as "77.5°F".
        this.owner.temperatures = new String[] { String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(9.0D * (msg.getData().getInt("Valsaro_body_temp") / 10.0D) / 5.0D + 32.0D) })) + "°F", String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(9.0D * (msg.getData().getInt("Valsaro_bat1_temp") / 10.0D) / 5.0D + 32.0D) })) + "°F", String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(9.0D * (msg.getData().getInt("Valsaro_bat2_temp") / 10.0D) / 5.0D + 32.0D) })) + "°F" };
        this.owner.adapter.notifyDataSetChanged();
      }
      // nb_tag 0 keeps Celsius, e.g. 253 becomes "25.3°C"; a value other than 0 or 1 leaves
      // temperatures and the list unchanged.
      if (this.owner.prefs.getInt("nb_tag", 0) == 0)
      {
        this.owner.temperatures = new String[] { String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(msg.getData().getInt("Valsaro_body_temp") / 10.0D) })) + "°C", String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(msg.getData().getInt("Valsaro_bat1_temp") / 10.0D) })) + "°C", String.valueOf(String.format("%.1f", new Object[] { Double.valueOf(msg.getData().getInt("Valsaro_bat2_temp") / 10.0D) })) + "°C" };
        this.owner.adapter.notifyDataSetChanged();
      }
      break;
    case 2:
      // The write is skipped while indication is disabled, so a poll tick then does nothing.
      if (this.owner.connector.isIndicationEnabled())
        this.owner.device.writeBytePair((byte)62, (byte)6);
      break;
    default:
      break;
    }
  }
}
