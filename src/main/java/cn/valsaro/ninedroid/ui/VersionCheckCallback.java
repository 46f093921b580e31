/*
 * Receives the version-check response requested by SettingFragment.checkUpdate. It reads
 * NewVersionCode from the JSON body. If the value is greater than the installed versionCode, it
 * shows the update dialog; otherwise, it shows the up-to-date toast. A request failure is shown as
 * a toast with the error code and message.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback extends RequestCallBack {

    final SettingFragment fragment;

    VersionCheckCallback(SettingFragment settingFragment) {
        fragment = settingFragment;
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        String result = (String) responseInfo.result;
        try {
            JSONObject root = new JSONObject(result);
            // optInt yields 0 when the key is missing or not a number. That value is never above a
            // positive installed versionCode, so the toast path is taken.
            int newVersionCode = root.optInt("NewVersionCode");
            // For example, installed 5 and server 6 shows the dialog, while server 5 or lower
            // shows the toast.
            if (newVersionCode > fragment.versionCode) {
                fragment.showUpdateDialog();
            } else {
                UiFileUtils.showToast(fragment.getActivity(), R.string.nb_new_version);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON is only printed, with no message to the user.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onFailure(HttpException error, String msg) {
        String code = String.valueOf(error.getExceptionCode());
        // For example, code 404 with message "Not Found" is shown as "404:Not Found".
        UiFileUtils.showToastText(fragment.getActivity(), code + ":" + msg);
    }
    
}
