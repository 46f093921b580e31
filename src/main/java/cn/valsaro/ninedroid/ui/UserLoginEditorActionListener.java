package cn.valsaro.ninedroid.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

/**
 * Starts login from the keyboard.
 */
class UserLoginEditorActionListener implements TextView.OnEditorActionListener {
    final UserLoginActivity activity;

    UserLoginEditorActionListener(UserLoginActivity paramUserLoginActivity) {
        this.activity = paramUserLoginActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent paramKeyEvent) {
        boolean flag = true;
        // Covers the login action id and action 0, which is EditorInfo.IME_NULL.
        if ((action == R.id.login) || (action == 0)) {
            this.activity.attemptLogin();
            // True marks the event handled. False lets the keyboard take its default action.
            return flag;
        }
        flag = false;
        return flag;
    }
}
