/*
 * Runs on the fragment's handler thread. Message 1 comes from PollTask, and message 2 carries the
 * switch states found by StateCheckTask.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class SettingMessageHandler implements Handler.Callback {

    SettingMessageHandler(SettingFragment3 fragment) {
        settingFragment = fragment;
    }

    private final SettingFragment3 settingFragment;

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                if (settingFragment.connectionManager.isIndicationEnabled()) {

                    // These writes are skipped while indications are disabled, and that poll tick
                    // then sends nothing.
                    settingFragment.deviceController.writeBytePair((byte) 0xd2, (byte) 0x02);
                    settingFragment.deviceController.writeBytePair((byte) 0xd3, (byte) 0x02);

                }
                break;
            case 2:
                // A switch is null until its row has been bound by getView. Such a switch is
                // skipped, and the state in the message is dropped.
                if (settingFragment.knockSwitch != null) {
                    settingFragment.knockSwitch.setChecked(msg.getData().getBoolean("NinedroidKnockSwitch"));
                }
                if (settingFragment.breakLampSwitch != null) {
                    settingFragment.breakLampSwitch.setChecked(msg.getData().getBoolean("NinedroidBreakLampSwitch"));
                }
                break;
        }
        // Returning false lets Handler.handleMessage run afterwards as well.
        return false;
    }
}
