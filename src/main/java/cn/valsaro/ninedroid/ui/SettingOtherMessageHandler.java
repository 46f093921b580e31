/*
 * Applies SettingOtherFragment timer messages. Message 1 writes three device requests while
 * indication is enabled. Message 2 copies the reported settings onto the free mode, battery and
 * sleep switches.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SettingOtherMessageHandler implements Handler.Callback{
	final SettingOtherFragment fragment;
	SettingOtherMessageHandler(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// A message still queued when onDetach() cleared the session is dropped.
		if (fragment.deviceSession == null)
			return false;
		switch (msg.what) {
		case 1:
			if (fragment.deviceManager.isIndicationEnabled()) {
				fragment.deviceSession.writeCommandPair((byte) 26, (byte) 0x08);
				fragment.deviceSession.writeBytePair((byte) -94, (byte) 0x08);
				fragment.deviceSession.writeBytePair((byte) -78, (byte) 0x02);
			}
			break;
		case 2:
			boolean isRemoteCtrl = msg.getData().getBoolean("ValsaroRemoteCtrl");
			// An int counts as on only when it equals 1; 0, 2 or a missing key all read as off.
			boolean bFreeMode = msg.getData().getInt("ValsaroFreeMode") == 1;
			boolean bBigBattery = msg.getData().getInt("Valsaro_big_battery") == 1;
			boolean bGetoffStandby = msg.getData().getInt("Valsaro_getoff_standby") == 1;

			// The free mode row is only ever shown here, never hidden.
			if (isRemoteCtrl && (fragment.freeModeItem != null)) {
				fragment.freeModeItem.setVisibility(View.VISIBLE);
				fragment.freeModeSwitch.setChecked(bFreeMode);
			}
			if (bBigBattery != fragment.batterySwitch.isChecked()) {
				// Keep the battery listener from showing its dialog for this programmatic change
				fragment.ignoreBatteryEvent = true;
				fragment.batterySwitch.setChecked(bBigBattery);
			}
			fragment.sleepSwitch.setChecked(bGetoffStandby);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
