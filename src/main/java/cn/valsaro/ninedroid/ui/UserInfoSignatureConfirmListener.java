/*
 * Confirms the signature dialog. It stores the dialog's non-null text on the activity and shows
 * it, then sets the text alignment from the rendered line count. The dialog reference is cleared
 * in every case where a dialog was present.
 */
package cn.valsaro.ninedroid.ui;

import android.view.Gravity;
import android.view.View;

class UserInfoSignatureConfirmListener implements View.OnClickListener {
    final UserInfoActivity activity;

    UserInfoSignatureConfirmListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With no dialog open there is nothing to read, so the click only returns.
        if (this.activity.inputDialog == null) {
            this.activity.inputDialog = null;
            return;
        } else {
            String signature = this.activity.inputDialog.getInputText();
            // A null input leaves the previous signature and its alignment unchanged.
            if (signature != null) {
                this.activity.signature = signature;
                this.activity.signatureView.setText(this.activity.signature);
                // Left for multi-line text, right for a single line.
                if (this.activity.signatureView.getLineCount() > 1) {
                    this.activity.signatureView.setGravity(Gravity.LEFT);
                } else {
                    this.activity.signatureView.setGravity(Gravity.RIGHT);
                }
            }
            this.activity.inputDialog = null;
        }
    }
}
