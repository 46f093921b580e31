/*
 * Handles the reply to reportRide's POST by setting owner.requesting. Server codes 1 to 3 keep it
 * true, so no further report is sent until onFinish or onError clears it. Any other code, a
 * non-200 status, bad JSON or a transport failure sets it false, so DashboardHandler retries on a
 * later update.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class NetworkResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final DashboardFragment owner;
    NetworkResponseHandler(DashboardFragment owner) {
        this.owner = owner;
    }

    @Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            if (statusCode == 200) {
                // The body goes through NetUtils.stripBom before it is parsed as JSON.
                String str = NetUtils.stripBom(response);
                JSONObject obj = new JSONObject(str);
                // optInt returns 0 when "code" is missing or not a number, which falls into the
                // default branch and allows a retry.
                switch (obj.optInt("code")) {
                    case 1:
                        owner.requesting = true;
                        break;
                    case 2:
                        owner.requesting = true;
                        break;
                    case 3:
                        owner.requesting = true;
                        break;
                    case 4:
                        owner.requesting = false;
                        break;
                    default:
                        owner.requesting = false;
                        break;
                }
            } else {
                owner.requesting = false;
                // The toast shows the network-error text followed by the status code.
                UiFileUtils.showToastText(owner.getActivity(),owner.getString(R.string.user_error_network_exception) + statusCode);
            }
        } catch (JSONException e) {
            owner.requesting = false;
            Log.e("DashboardFragment", "Happened error, error:" + e.getMessage());
            e.printStackTrace();
        }
	}


	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Clearing the flag lets the next status update try the report again.
        owner.requesting = false;
        Log.e("DashboardFragment", "Happened error. error:" + error.getMessage());
	}

}
