/*
 * Processes the fragment's messages on the handler's thread. Message 1 fills the settings views
 * from the query bundle, message 2 is the heartbeat tick that writes to the device, and message 3
 * shows the PIN saved by PinSaveThread.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class SoundSettingHandler implements Handler.Callback {
  final SoundSettingFragment outer;

  SoundSettingHandler(SoundSettingFragment outer) {
    this.outer = outer;
  }

  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        this.outer.syllableValue.setText(msg.getData().getString("Valsaro_poweron_sn"));
        this.outer.soundValue1.setText(new StringBuilder(String.valueOf(msg.getData().getInt("Valsaro_poweron_volm"))).toString());
        this.outer.volumeSeekBar.setProgress(msg.getData().getInt("Valsaro_poweron_volm"));
        this.outer.soundValue2.setText(new StringBuilder(String.valueOf(msg.getData().getInt("Valsaro_note_volm"))).toString());
        this.outer.noteSeekBar.setProgress(msg.getData().getInt("Valsaro_note_volm"));
        // Alarm value 0 checks the switch and any other value, such as 1, unchecks it, mirroring
        // the 0/1 that AlarmSwitchListener writes.
        if (msg.getData().getInt("Valsaro_backward_alarm") == 0)
          this.outer.alarmSwitch.setChecked(true);
        else
          this.outer.alarmSwitch.setChecked(false);
        break;
      case 2:
        if (this.outer.connectionManager.isIndicationEnabled()) {
          SoundSettingFragment soundSettingFragment = this.outer;
          soundSettingFragment.device.writeBytePair((byte) -128, (byte) 18);
          // The request command goes out on each tick until the query task sets snReceived; the
          // first tick that sees it set stops both timers instead.
          if (!this.outer.snReceived)
            this.outer.device.writeCommandPair((byte) 125, (byte) 2);
          if (this.outer.snReceived) {
            this.outer.stopQuerying();
            this.outer.stopHeartbeat();
          }
        }
        break;
      case 3:
        this.outer.syllableValue.setText(msg.getData().getString("data"));
        break;
      default:
        break;
    }
    // Returning false lets Handler.handleMessage run as well.
    return false;
  }
}
