/*
 * Handles the activity's handler messages. Message 1 shows a toast chosen by
 * activity.responseCode, so that code has to be set before the message is posted. Message 2
 * finishes the activity.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class UserInfoHandlerCallback implements Handler.Callback {
    final UserInfoActivity activity;

    UserInfoHandlerCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Response codes other than 1 to 3 show no toast.
                switch (activity.responseCode) {
                    case 1:
                        UiFileUtils.showToast(activity.context, R.string.user_error_contains_sensitive_words);
                        break;
                    case 2:
                        UiFileUtils.showToast(activity.context, R.string.user_error_info_update_successful);
                        break;
                    case 3:
                        UiFileUtils.showToast(activity.context, R.string.user_error_info_get_successful);
                        break;
                }
                break;
            case 2:
                activity.finish();
                break;
        }
        // Returning false tells Handler that this callback did not consume the message, so the
        // Handler's own handleMessage also runs.
        return false;
    }
}
