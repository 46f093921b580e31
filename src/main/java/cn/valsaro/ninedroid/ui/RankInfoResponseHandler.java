/*
 * Handles the user-info HTTP response: on status 200, it passes the body to
 * UserRankInfo.parseUserInfo, and a JSONException there is logged and swallowed. A non-200 status
 * or a failed request shows a toast through the info's context.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONException;

import cn.valsaro.ninedroid.util.UiFileUtils;

class RankInfoResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final UserRankInfo info;

    RankInfoResponseHandler(UserRankInfo info) {
        this.info = info;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (statusCode == 200) {
			try {
                this.info.parseUserInfo(responseString);
			} catch (JSONException e) {
				Log.e("UserRankInfo","Happened error when analyzing data. e:"+e.getMessage());
				e.printStackTrace();
			}
		} else {
			UiFileUtils.showToastText(this.info.context, "Read user info failed. statusCode:"+statusCode);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
		UiFileUtils.showToastText(this.info.context, "Read user info failed. error:"+e.getMessage());
	}
}
