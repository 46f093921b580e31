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

  ActivationResponseHandler(ActivationActivity paramActivationActivity)
  {
    this.activity = paramActivationActivity;
  }

  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    // Hides the progress first so it clears whether the response parses or not.
    this.activity.showProgress(false);
    if (paramInt == 200)
    {
      // The BOM is stripped before the text is parsed.
      String str = NetUtils.stripBom(paramString);
      Log.d("jdoe", ">>>>>> result:" + str);
      try
      {
        this.activity.handleActivationResponse(str);
        return;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        UiFileUtils.showToast(this.activity.getApplicationContext(), R.string.active_error_failed);
        return;
      }
    }
    UiFileUtils.showToastText(this.activity.getApplicationContext(), "Active device failed. StatusCode:" + paramInt);
  }

  public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte, Throwable paramThrowable)
  {
    this.activity.showProgress(false);
    // A throwable with no message shows as "null" in the toast text.
    UiFileUtils.showToastText(this.activity.getApplicationContext(), "Happend error when active device:" + paramThrowable.getMessage());
    Log.d("jdoe", "Happend error when active device:" + paramThrowable.getMessage());
  }
}
