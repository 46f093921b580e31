/*
 * On message 1, shows one of six login-result toasts chosen by activity.responseCode, so that code
 * has to be set before the message is posted.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class UserLoginHandlerCallback implements Handler.Callback {
    final UserLoginActivity activity;

    UserLoginHandlerCallback(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Codes map one to one onto error_login_1 through error_login_6; for example, 3
                // shows error_login_3. Any other code, like any other message, shows nothing.
                switch (activity.responseCode) {
                    case 1:
                        UiFileUtils.showToast(activity.context, R.string.error_login_1);
                        break;
                    case 2:
                        UiFileUtils.showToast(activity.context, R.string.error_login_2);
                        break;
                    case 3:
                        UiFileUtils.showToast(activity.context, R.string.error_login_3);
                        break;
                    case 4:
                        UiFileUtils.showToast(activity.context, R.string.error_login_4);
                        break;
                    case 5:
                        UiFileUtils.showToast(activity.context, R.string.error_login_5);
                        break;
                    case 6:
                        UiFileUtils.showToast(activity.context, R.string.error_login_6);
                        break;
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage see the message as well.
        return false;
    }
}
