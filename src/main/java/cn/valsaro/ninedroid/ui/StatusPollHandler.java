/*
 * Handler that, on what = 1, writes the command pair (0x17, 0x16) through the application-wide
 * deviceProtocol, but only while BaseApplication.protocolFactory reports notifications enabled;
 * other messages do nothing.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.BaseApplication;

class StatusPollHandler extends Handler {

	final InformationFragment3 deviceDetail;

	StatusPollHandler(InformationFragment3 deviceDetail){
		this.deviceDetail = deviceDetail;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			byte cmd = 0x17;
			byte len = 0x16;
			if (BaseApplication.protocolFactory.isNotifyEnabled()) {
				BaseApplication.deviceProtocol.writeCommandPair(cmd, len);
			}
			break;
		}
	}
}
