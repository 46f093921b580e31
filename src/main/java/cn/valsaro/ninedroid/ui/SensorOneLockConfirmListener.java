/*
 * The only button of the lock notice: it dismisses the dialog and writes nothing to the device.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorOneLockConfirmListener implements DialogInterface.OnClickListener {
    final SensorOneHandlerCallback callback;

    SensorOneLockConfirmListener(SensorOneHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
