/*
 * Click listener for the confirm button of the dialog built by ShowUpdateDialogTask. A click only
 * dismisses the dialog.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class UpdateDialogDismissListener implements DialogInterface.OnClickListener {

    final ShowUpdateDialogTask owner;

    UpdateDialogDismissListener(ShowUpdateDialogTask showupdatedialogtask) {
        super();
        owner = showupdatedialogtask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
