/*
 * Receives the HTTP reply for an AcknowledgementsFragment and passes the text to that fragment's
 * static handleDevicesResponse. Errors are only written to the log under the fragment's tag.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import cn.valsaro.ninedroid.util.NetUtils;

import org.apache.http.Header;
import org.json.JSONException;

class JsonResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    private final AcknowledgementsFragment fragment;

    JsonResponseHandler(AcknowledgementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        // The response goes through NetUtils.stripBom before parsing. A JSONException is logged
        // and not rethrown.
        String fixedResponse = NetUtils.stripBom(response);
        try {
            // The parsing and any updates happen inside handleDevicesResponse. This handler only
            // forwards the cleaned text and the fragment it was built with.
            AcknowledgementsFragment.handleDevicesResponse(fragment, fixedResponse);
        } catch (JSONException e) {
            Log.e(fragment.tag, "JSONException e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Log.e(fragment.tag, "[onFailure] statusCode:" + statusCode + " error:" + e.getMessage());
    }
}
