/*
 * Handles the server reply to a portrait upload sent through the async HTTP client. A 200 reply
 * body is decoded as UTF-8, has its byte order mark stripped and is parsed as JSON. Its "code"
 * field picks one of five toasts, and code 4 also posts message 2 to the activity's handler. Any
 * other status code and any transport failure show the network-error text with the status code
 * appended.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

class UserInfoUploadResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final UserInfoActivity activity;

    UserInfoUploadResponseHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
        try {
            if (statusCode == HttpStatus.SC_OK) {

                String result = NetUtils.stripBom(new String(datas, "UTF-8"));
                JSONObject jo = new JSONObject(result);
                // optInt returns 0 when "code" is missing or not numeric, so such replies reach
                // the default branch and show nothing.
                switch (jo.optInt("code")) {
                    case 1:
                        UiFileUtils.showToast(activity.context, R.string.user_error_id_null);
                        break;
                    case 2:
                        UiFileUtils.showToast(activity.context, R.string.user_error_photo_null);
                        break;
                    case 3:
                        UiFileUtils.showToast(activity.context, R.string.user_error_photo_invalid);
                        break;
                    case 4:
                        UiFileUtils.showToast(activity.context, R.string.user_error_photo_update_successful);
                        // Only a successful upload posts message 2; the other codes just show
                        // their toast.
                        activity.handler.sendEmptyMessage(2);
                        break;
                    case 5:
                        UiFileUtils.showToast(activity.context, R.string.user_error_photo_update_failed);
                        break;
                    default:
                        return;
                }

            } else {
                UiFileUtils.showToast(activity.context, activity.getString(R.string.user_error_network_exception) + statusCode);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
        UiFileUtils.showToast(activity.context, activity.getString(R.string.user_error_network_exception) + statusCode);
    }
}
