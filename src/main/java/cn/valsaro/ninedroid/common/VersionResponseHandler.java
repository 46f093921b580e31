/*
 * Receives the reply to a FirmwareVersionChecker fetch and passes a 200 body to the checker's
 * parser. It then records loaded or failed in the checker's state before calling the checker's
 * callback.
 */
package cn.valsaro.ninedroid.common;

import android.util.Log;

import cn.valsaro.ninedroid.util.NetUtils;

import org.apache.http.Header;
import org.json.JSONException;

class VersionResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	
	final FirmwareVersionChecker owner;
	
	VersionResponseHandler(FirmwareVersionChecker parent) {
		owner = parent;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		if (statusCode == 200 && content != null) {
			// The byte-order mark is removed only for parsing; the callback still receives the
			// original content.
			String text = NetUtils.stripBom(content);
			try {
				owner.parseVersionJson(text);           
				owner.state = 2;
				if(owner.callback != null)
					owner.callback.onVersionLoaded(statusCode, content);
            } catch (JSONException e) {
				e.printStackTrace();
				owner.state = 3;
				if(owner.callback != null)
					owner.callback.onVersionError(statusCode, null);
				Log.e("FwVersion", "Happened error in readVersionFromNetwork. error:" + e.getMessage());
			}
		} else {
			// Any other status that reaches onSuccess, such as 204, is recorded as a failure with
			// no throwable.
			owner.state = 3;
			if(owner.callback != null)
				owner.callback.onVersionError(statusCode, null);
			Log.e("FwVersion", "readVersionFromNetwork failed(onSuccess). statusCode:" + statusCode);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		owner.state = 3;
		if(owner.callback != null)
			owner.callback.onVersionError(statusCode, e);
		Log.e("FwVersion", "readVersionFromNetwork failed(onFailure). statusCode:" + statusCode + "  error:" + e.getMessage());
	}
	
};
