/*
 * Applies SpeedSettingFragment's messages on the looper of the thread that built it. Message 1
 * moves posted readings into views and preferences, 2 writes the next pending request, and 3
 * restarts both timers.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.BaseApplication;

class SpeedSettingHandler extends Handler {
	final SpeedSettingFragment fragment;

	SpeedSettingHandler(SpeedSettingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if ((fragment.pendingUpdates & 1) != 0) {
				fragment.pendingUpdates &= ~1;
				fragment.normalSpeedText.setText((new StringBuilder()).append(String.valueOf(msg.getData().getInt("nomarl_speed"))).append("Km/h").toString());
				fragment.litSpeedText.setText((new StringBuilder()).append(String.valueOf(msg.getData().getInt("lit_speeds"))).append("Km/h").toString());
				// Stored as list indexes: normal speed 20 becomes chooseItemNM 9, and limit 10
				// becomes chooseItemLM 6.
				fragment.prefsEditor.putInt("chooseItemNM", msg.getData().getInt("nomarl_speed") - 11).commit();
				fragment.prefsEditor.putInt("chooseItemLM", msg.getData().getInt("lit_speeds") - 4).commit();
			}
			if ((fragment.pendingUpdates & 2) != 0) {
				fragment.pendingUpdates &= ~2;
				fragment.superSpeedSwitch.setChecked(msg.getData().getBoolean("super_speed"));
			}
			break;
		case 2:
			if (BaseApplication.protocolFactory.isIndicationEnabled()) {
				// Only one request goes out per heartbeat: byte 115 is repeated until its echo
				// clears bit 1, then -45 until bit 2 clears.
				if ((fragment.pendingCommands & 1) != 0) {
					BaseApplication.deviceProtocol.writeBytePair((byte) 115, (byte) 0x08);
				} else if ((fragment.pendingCommands & 2) != 0) {
					BaseApplication.deviceProtocol.writeBytePair((byte) -45, (byte) 0x02);
				}
				if (fragment.pendingCommands == 0) {
					fragment.stopSpeedCheckTimer();
					fragment.stopPollTimer();
				}
			}
			break;
		case 3:
			fragment.startPollTimer();
			fragment.startSpeedCheckTimer();
			break;
		default:
			break;
		}
	}
}
