/*
 * Handles OtherSettingOneFragment messages. Message 1 sends the pair under code -45 while
 * indication is enabled. Message 2 sets lightSwitch from the bundle, which gives false when the
 * key is absent.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class OtherSettingOneMessageHandler implements Handler.Callback{
	final OtherSettingOneFragment fragment;
	OtherSettingOneMessageHandler(OtherSettingOneFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (fragment.deviceManager.isIndicationEnabled()) {
				fragment.deviceData.writeBytePair((byte) -45, (byte) 0x02);
			}
			break;
		case 2:
			if (fragment.lightSwitch != null) {
				fragment.lightSwitch.setChecked(msg.getData().getBoolean("NinedroidLightPower"));
			}
			break;
		}
		return false;
	}
}
