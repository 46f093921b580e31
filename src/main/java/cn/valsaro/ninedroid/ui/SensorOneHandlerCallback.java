/*
 * Handles message 0 for SensorOneFragment by reading the short at 0xB2 and showing one of two
 * warning dialogs. When bit 0x0002 is set, as in 0x0003, the tips dialog offers confirm and
 * cancel; when it is clear, as in 0x0001, only the one-button lock notice appears. Both dialogs
 * reset dialogShowing when dismissed.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;

class SensorOneHandlerCallback implements Handler.Callback {
    final SensorOneFragment fragment;

    SensorOneHandlerCallback(SensorOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                int ges_mode_motor_left = fragment.deviceData.readShortAt(0xB2);


                if (((ges_mode_motor_left & 0x0002) == 0x0002)) {
                    new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.waring).setMessage(R.string.setting_sensor_tips).setOnDismissListener(new SensorOneDismissListener(this)).setPositiveButton(R.string.sure, new SensorOneConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
                } else {
                    new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.waring).setMessage(R.string.setting_sensor_lock).setOnDismissListener(new SensorOneLockDismissListener(this)).setPositiveButton(R.string.sure, new SensorOneLockConfirmListener(this)).show();

                }

                break;
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }
}
