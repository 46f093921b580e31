/*
 * Callback that turns a what = 1 message into user feedback for registration, reading the result
 * from the activity's resultCode field rather than from the message. Codes 1 to 24 each show the
 * matching error_register_N string as a toast, and codes 23 and 24 also broadcast success with the
 * activity's username. Any other code or message type shows nothing, and returning false lets
 * Handler.handleMessage run too.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class RegisterMessageHandler implements Handler.Callback {

	final UserRegisterActivity activity;

	RegisterMessageHandler(UserRegisterActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message message) {
		// Only what = 1 is handled; the message carries no data, so resultCode must be set before
		// it is sent.
		switch (message.what) {
		case 1:
			// Each code N maps one for one to error_register_N, so code 7 shows error_register_7;
			// a new code needs both a string and a case here.
			switch (this.activity.resultCode) {
			case 1:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_1);
				break;
			case 2:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_2);
				break;
			case 3:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_3);
				break;
			case 4:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_4);
				break;
			case 5:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_5);
				break;
			case 6:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_6);
				break;
			case 7:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_7);
				break;
			case 8:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_8);
				break;
			case 9:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_9);
				break;
			case 10:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_10);
				break;
			case 11:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_11);
				break;
			case 12:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_12);
				break;
			case 13:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_13);
				break;
			case 14:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_14);
				break;
			case 15:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_15);
				break;
			case 16:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_16);
				break;
			case 17:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_17);
				break;
			case 18:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_18);
				break;
			case 19:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_19);
				break;
			case 20:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_20);
				break;
			case 21:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_21);
				break;
			case 22:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_22);
				break;
			case 23:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_23);

				// 23 and 24 are the only codes that broadcast; username is read from the activity
				// when the message is handled, not when it was sent.
				this.activity.sendSuccessBroadcast(this.activity.username);
				
				break;
			case 24:
				UiFileUtils.showToast(this.activity.context,
						R.string.error_register_24);
				this.activity.sendSuccessBroadcast(this.activity.username);
				break;
			}
		}
		return false;
	}
}
