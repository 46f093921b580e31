/*
 * Wraps a caller's listener for the alert dialog's negative button. The caller's listener runs
 * first and the dialog is dismissed afterwards, so the listener must be non-null.
 */
package cn.valsaro.ninedroid.view;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final AlertDialogBuilder owner;
    private final View.OnClickListener listener;

    NegativeClickListener(AlertDialogBuilder alertDialogBuilder,
                          View.OnClickListener clickListener) {
        owner = alertDialogBuilder;
        listener = clickListener;
    }

    public void onClick(View view) {
        listener.onClick(view);
        owner.dialog.dismiss();
    }
}
