/*
 * Receives the rank POST reply. A 200 response has its BOM stripped and is parsed as JSON, and for
 * codes 1, 3 and 4 its data string goes to RankFragment2.parseRank. Other JSON codes are ignored,
 * and other HTTP statuses show a network-error toast with the code appended.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class RankResponseHandler2 extends com.loopj.android.http.AsyncHttpResponseHandler {
	final RankFragment2 rankFragment;

	RankResponseHandler2(RankFragment2 rankFragment) {
		this.rankFragment = rankFragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String httpResponse) {
		try {
			if (statusCode == 200) {
				String responseBody = NetUtils.stripBom(httpResponse);
				JSONObject jsonResponse = new JSONObject(responseBody);

				int code = jsonResponse.optInt("code");
				switch (code) {
				case 1:
				case 3:
				case 4:
					rankFragment.parseRank(jsonResponse.optString("data"));
					break;
				default:
					break;
				}
			} else {
				UiFileUtils.showToastText(rankFragment.getActivity(), (rankFragment.getString(R.string.user_error_network_exception) + statusCode));
			}
		} catch (Exception e) {
			Log.e("RankItemFragment", "Happend error, error:" + e.getMessage());
			e.printStackTrace();
		}
		rankFragment.refreshListView.onRefreshComplete();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable e) {
		Log.e("RankItemFragment", "Happend exception when readRank. statusCode:" + statusCode);
		// A failed request leaves the current list as it is and only stops the refresh animation.
		rankFragment.refreshListView.onRefreshComplete();
	}
}
