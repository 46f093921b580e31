/*
 * Handles a REGISTER_SUCCESS broadcast by copying its key_register_success string extra into the
 * login username field; broadcasts with any other action are ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserLoginRegisterReceiver extends BroadcastReceiver {
    final UserLoginActivity activity;

    UserLoginRegisterReceiver(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.ninedroid.REGISTER_SUCCESS".equals(action)) {
            String phone = intent.getStringExtra("key_register_success");
            this.activity.usernameField.setText(phone);
        }
    }
}
