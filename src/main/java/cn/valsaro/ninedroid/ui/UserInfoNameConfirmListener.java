/*
 * Confirms the nickname dialog: it copies the dialog's non-null text into activity.nickName and
 * the nickname view, then clears the dialog reference.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class UserInfoNameConfirmListener implements View.OnClickListener {
    final UserInfoActivity activity;

    UserInfoNameConfirmListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With no dialog open there is nothing to confirm, so the click does nothing.
        if (activity.inputDialog == null) {
            activity.inputDialog = null;
            return;
        } else {
            String name = activity.inputDialog.getInputText();
            // A null input keeps the previous nickname, but the dialog reference is still cleared.
            if (name != null) {
                activity.nickName = name;
                activity.nickNameView.setText(activity.nickName);
            }
            activity.inputDialog = null;
        }
    }
}
