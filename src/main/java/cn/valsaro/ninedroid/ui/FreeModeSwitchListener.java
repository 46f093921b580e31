/*
 * Sends the free mode switch state under code -94, as 1 or 0, while indication is enabled. A set
 * ignoreFreeModeEvent instead swallows one callback, sends nothing and clears itself.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class FreeModeSwitchListener implements CompoundButton.OnCheckedChangeListener{
	final SettingOtherFragment fragment;
	
	FreeModeSwitchListener(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (fragment.ignoreFreeModeEvent) {
			fragment.ignoreFreeModeEvent = false;
		} else if (fragment.deviceManager.isIndicationEnabled()) {
			if (isChecked) {
				fragment.deviceSession.writeShort((byte) -94, (short)1);
			} else {
				fragment.deviceSession.writeShort((byte) -94, (short)0);
			}
		}
	}
}
