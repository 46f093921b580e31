/*
 * Closes the owning AlertDialogBuilder's dialog on click. updateButtons installs it on the
 * positive button when no button was configured.
 */
package cn.valsaro.ninedroid.view;

import android.view.View;

class DefaultDismissListener implements View.OnClickListener {
    final AlertDialogBuilder owner;

    DefaultDismissListener(AlertDialogBuilder alertDialogBuilder) {
        owner = alertDialogBuilder;
    }

    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
