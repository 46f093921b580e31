/*
 * Shows a login error toast chosen by the fragment's loginResultCode when a message with what == 1
 * arrives. The message itself carries no data, so the code has to be stored on the fragment before
 * the message is sent.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class LoginErrorHandler implements Handler.Callback
{
  final SlidingMenuFragment outer;

  LoginErrorHandler(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      // Codes 1 to 6 each have their own string; any other value, such as 0, shows nothing.
      switch (this.outer.loginResultCode)
      {
      case 1:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_1);
        break;
      case 2:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_2);
        break;
      case 3:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_3);
        break;
      case 4:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_4);
        break;
      case 5:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_5);
        break;
      case 6:
        UiFileUtils.showToast(this.outer.getActivity(), R.string.error_login_6);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    // Returning false lets the Handler's own handleMessage run as well.
    return false;
  }
}
