/*
 * On click, clears activity.inputDialog, so the confirm listeners later see null and keep nothing
 * that was typed.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class UserInfoDismissListener implements View.OnClickListener {
    final UserInfoActivity activity;

    UserInfoDismissListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputDialog = null;
    }
}
