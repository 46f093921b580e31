/*
 * Handles the login HTTP response. On status 200, it cleans the body with NetUtils.stripBom,
 * parses the JSON and copies code into the activity's responseCode. For code 3, it parses the data
 * field as a nested JSON string and saves a non-empty realname as the nickname preference. Other
 * statuses and failures leave the activity unchanged.
 */
package cn.valsaro.ninedroid.ui;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;

class LoginResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	final UserLoginActivity activity;

    LoginResponseHandler(UserLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (statusCode == 200) {
            try {
                JSONObject result = new JSONObject(NetUtils.stripBom(response));
                this.activity.responseCode = result.optInt("code");
                // Only code 3 leads to reading the data object below.
                if (this.activity.responseCode == 3) {
                    JSONObject data = new JSONObject(result.optString("data"));

                    String realname = data.optString("realname",null);
                    // An absent realname yields null through optString's fallback, and an empty
                    // one is skipped too, so an existing nickname is kept.
                    if (realname != null && this.activity.prefsEditor != null && !realname.equals("")) {
                        this.activity.prefsEditor.putString(AppConstants.nickNameKey,realname);
                        // commit writes the preference synchronously before returning.
                        this.activity.prefsEditor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
    }
}
