/*
 * Receives the HTTP result of requestRank. On status 200 it strips a byte order mark, parses the
 * JSON, and passes the "data" member to parseRankJson when "code" is 1, 3 or 4; other codes are
 * ignored. Other statuses show a network error toast with the status appended. Both callbacks end
 * the pull-to-refresh animation.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class RankResponseHandler extends AsyncHttpResponseHandler {

	final RankFragment rankFragment;

	RankResponseHandler(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String response) {
		try {
			if (statusCode == 200) {
				// 解析数据
				String str = NetUtils.stripBom(response);
				JSONObject jsonObject = new JSONObject(str);
				int code = jsonObject.optInt("code");
				switch (code) {
				case 1:
				case 3:
				case 4:
					// optString returns the nested object as JSON text, which parseRankJson then
					// parses again.
					String data = jsonObject.optString("data");
					rankFragment.parseRankJson(data);
					break;
				default:
					break;
				}
			} else {
				UiFileUtils
						.showToastText(
								rankFragment.getActivity(),
								rankFragment
										.getString(R.string.user_error_network_exception)
										+ "" + statusCode);
			}
		} catch (Exception e) {
			// Also catches errors thrown from parseRankJson, so onRefreshComplete below still
			// runs.
			Log.e("RankFragment", "Happend error, error:"
					+ e.getMessage());
			e.printStackTrace();
		}
		rankFragment.pullListView.onRefreshComplete();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		Log.e("RankFragment", "Happend exception when readRank. statusCode:"
				+ statusCode);
		rankFragment.pullListView.onRefreshComplete();
	}

}
