package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

import com.a.a.c.b;
import com.a.a.d.a.d;
import com.a.a.d.e;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback extends d {

    final SettingFragment fragment;

    VersionCheckCallback(SettingFragment settingFragment) {
        fragment = settingFragment;
    }

    @Override
    public void a(e responseInfo) {
        String result = (String) responseInfo.a;
        try {
            JSONObject root = new JSONObject(result);
            // optInt yields 0 when the key is missing or not numeric, so such a response shows the
            // up-to-date toast.
            int newVersionCode = root.optInt("NewVersionCode");
            if (newVersionCode > fragment.versionCode) {
                fragment.showUpdateDialog();
            } else {
                UiFileUtils.showToast(fragment.getActivity(), R.string.nb_new_version);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. No toast is shown.
            e.printStackTrace();
        }
    }
    
    @Override
    public void a(b error, String msg) {
        // The toast text is the two values joined by ':'.
        String code = String.valueOf(error.a());
        UiFileUtils.showToastText(fragment.getActivity(), code + ":" + msg);
    }
    
}
