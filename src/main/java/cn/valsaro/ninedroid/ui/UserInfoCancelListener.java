/*
 * On a cancel click, drops the activity's reference to the input dialog without reading any
 * entered text.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class UserInfoCancelListener implements View.OnClickListener {
    final UserInfoActivity activity;

    UserInfoCancelListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputDialog = null;
    }
}
