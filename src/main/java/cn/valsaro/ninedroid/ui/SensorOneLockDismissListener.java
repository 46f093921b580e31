/*
 * Clears dialogShowing when the lock notice closes, matching what SensorOneDismissListener does
 * for the tips dialog.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorOneLockDismissListener implements DialogInterface.OnDismissListener {
    final SensorOneHandlerCallback callback;

    SensorOneLockDismissListener(SensorOneHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.fragment.dialogShowing = false;
    }
}
