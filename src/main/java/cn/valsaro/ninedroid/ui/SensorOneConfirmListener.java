/*
 * Confirm button of SensorOneFragment's tips dialog. It reaches the fragment through the callback,
 * writes 1 under byte 117 when indication is enabled, then dismisses, the same write
 * SensorModeConfirmListener makes.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class SensorOneConfirmListener implements DialogInterface.OnClickListener {
    final SensorOneHandlerCallback callback;

    SensorOneConfirmListener(SensorOneHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback.fragment.deviceManager.isIndicationEnabled()) {
            callback.fragment.deviceData.writeShort((byte) 117, (short) 1);
        }
        dialog.dismiss();
    }
}
