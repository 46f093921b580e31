/*
 * Clears the fragment's dialogShowing flag whenever the tips dialog closes, whether by confirm,
 * cancel or back.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorOneDismissListener implements DialogInterface.OnDismissListener {
    final SensorOneHandlerCallback callback;

    SensorOneDismissListener(SensorOneHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.fragment.dialogShowing = false;
    }
}
