/*
 * Applies SensorSettingFragment's timer messages on the handler's thread: message 1 copies the
 * loaded values into the switch, seek bar and label, and message 2 drives polling until
 * settingsLoaded is true.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class SensorSettingHandlerCallback implements Handler.Callback {
    final SensorSettingFragment fragment;

    SensorSettingHandlerCallback(SensorSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.oneFootSwitch.setChecked(msg.getData().getBoolean("OneFootTurn"));

                fragment.sensitivitySeekBar.setProgress(msg.getData().getInt("Valsaro_str_sens"));
                fragment.sensitivityValue.setText(msg.getData().getInt("Valsaro_str_sens") + "");

                // Only 101 changes the switch: it is checked and the bar disabled. Other values
                // leave the switch and the bar's enabled state untouched, so an earlier lock
                // stays.
                if (msg.getData().getInt("Valsaro_str_sens") == 101) {
                    fragment.sensitivitySwitch.setChecked(true);
                    fragment.sensitivitySeekBar.setEnabled(false);
                }
                break;
            case 2:
                if (fragment.deviceManager.isIndicationEnabled()) {
                    fragment.deviceData.writeBytePair((byte) -95, (byte) 4);
                    fragment.deviceData.writeBytePair((byte) -91, (byte) 2);

                    // While not loaded, the command pair (125, 2) is written on each poll. Once
                    // loaded, this poll writes the two pairs one last time, then stops both
                    // timers.
                    if (!fragment.settingsLoaded) {
                        fragment.deviceData.writeCommandPair((byte) 125, (byte) 2);
                    }
                    if (fragment.settingsLoaded) {
                        fragment.stopDisplayTask();
                        fragment.stopPollTask();
                    }
                }
                break;
        }
        return false;
    }
}
