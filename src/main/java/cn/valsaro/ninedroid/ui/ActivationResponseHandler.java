/*
 * Handles the HTTP reply to a device activation request for an ActivationActivity. Both callbacks
 * first hide the activity's progress indicator. A 200 reply has its BOM stripped and is passed to
 * handleActivationResponse. A JSON error, any other status or a transport failure ends in a toast
 * instead.
 */
package cn.valsaro.ninedroid.ui;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONException;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

class ActivationResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler
{
  final ActivationActivity activity;

  ActivationResponseHandler(ActivationActivity activity)
  {
    this.activity = activity;
  }

  public void onSuccess(int statusCode, Header[] headers, String response)
  {
    this.activity.showProgress(false);
    // Other success codes, such as 204, skip parsing and fall through to the status-code toast at
    // the end.
    if (statusCode == 200)
    {
      String str = NetUtils.stripBom(response);
      Log.d("jdoe", ">>>>>> result:" + str);
      try
      {
        this.activity.handleActivationResponse(str);
        // Returning here keeps the status-code toast below from also being shown after a handled
        // reply.
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        UiFileUtils.showToast(this.activity.getApplicationContext(), R.string.active_error_failed);
        return;
      }
    }
    UiFileUtils.showToastText(this.activity.getApplicationContext(), "Active device failed. StatusCode:" + statusCode);
  }

  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
  {
    this.activity.showProgress(false);
    UiFileUtils.showToastText(this.activity.getApplicationContext(), "Happend error when active device:" + error.getMessage());
    Log.d("jdoe", "Happend error when active device:" + error.getMessage());
  }
}
