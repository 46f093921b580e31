/*
 * Positive button of the sensor-lock notice; it only dismisses the dialog and writes nothing to
 * the device.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorModeLockListener implements DialogInterface.OnClickListener {
    final SensorSettingFragment fragment;

    SensorModeLockListener(SensorSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
