/*
 * Parses the HTTP response body as JSON and shows the update dialog only when NewVersionCode
 * exceeds the fragment's versionCode; failures do nothing.
 */
package cn.valsaro.ninedroid.ui;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback2 extends com.lidroid.xutils.http.callback.RequestCallBack
{
  final SlidingMenuFragment outer;

  VersionCheckCallback2(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg)
  {
  }

  public void onSuccess(com.lidroid.xutils.http.ResponseInfo parame) {
    String str = (String)parame.result;
    try {
      JSONObject json = new JSONObject(str);
      // optInt returns 0 for a missing or non-numeric key, so such a response shows no dialog
      // unless versionCode is negative.
      if (json.optInt("NewVersionCode") > this.outer.versionCode)
        this.outer.showUpdateDialog();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
