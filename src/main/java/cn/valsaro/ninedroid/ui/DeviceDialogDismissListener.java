/*
 * Dialog click listener for BluetoothControlFragment. On any button it is attached to, it closes
 * the dialog and does nothing else.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class DeviceDialogDismissListener implements DialogInterface.OnClickListener {

    final BluetoothControlFragment owner;

    DeviceDialogDismissListener(BluetoothControlFragment btfragment) {
        super();
        owner = btfragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
