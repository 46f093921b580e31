package cn.valsaro.ninedroid.ui;

import android.view.View;

/**
 * Saves the typed signature and aligns it by its line count.
 */
class UserInfoSignatureConfirmListener implements View.OnClickListener {
    final UserInfoActivity activity;

    UserInfoSignatureConfirmListener(UserInfoActivity paramUserInfoActivity) {
        this.activity = paramUserInfoActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.inputDialog == null) {
            this.activity.inputDialog = null;
            return;
        } else {
            String signature = this.activity.inputDialog.getInputText();
            // A null input keeps the previous signature. The dialog reference is cleared either
            // way.
            if (signature != null) {
                this.activity.signature = signature;
                this.activity.signatureView.setText(this.activity.signature);
                // Gravity 3 is LEFT, for multi-line text. Gravity 5 is RIGHT, for a single line.
                if (this.activity.signatureView.getLineCount() > 1) {
                    this.activity.signatureView.setGravity(3);
                } else {
                    this.activity.signatureView.setGravity(5);
                }
            }
            this.activity.inputDialog = null;
        }
    }
}
