/*
 * Starts a login attempt when the editor action equals the login id or IME_NULL (as for the Enter
 * key), and returns true to mark the event handled. Every other action returns false, so default
 * editor handling continues.
 */
package cn.valsaro.ninedroid.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

class UserLoginEditorActionListener implements TextView.OnEditorActionListener {
    final UserLoginActivity activity;

    UserLoginEditorActionListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        boolean flag = true;
        if ((action == R.id.login) || (action == EditorInfo.IME_NULL)) {
            this.activity.attemptLogin();
            return flag;
        }
        flag = false;
        return flag;
    }
}
