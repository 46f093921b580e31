/*
 * Positive button of the sensor-mode tips dialog: it writes 1 under byte 117 when indication is
 * enabled, then dismisses the dialog either way.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorModeConfirmListener implements DialogInterface.OnClickListener {
    final SensorSettingFragment fragment;

    SensorModeConfirmListener(SensorSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.deviceManager.isIndicationEnabled()) {
            fragment.deviceData.writeShort((byte) 117, (short) 1);
        }
        dialog.dismiss();
        }
}
