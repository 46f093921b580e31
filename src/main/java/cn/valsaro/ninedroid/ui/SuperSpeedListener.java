/*
 * Writes the super-speed switch to the device: on each change it reads short 211, sets or clears
 * bit 3 (mask 8), and writes the result back under -45, the value SpeedCheckTask watches for in
 * byte 3.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

import cn.valsaro.ninedroid.BaseApplication;

class SuperSpeedListener implements CompoundButton.OnCheckedChangeListener {
	final SpeedSettingFragment fragment;

	SuperSpeedListener(SpeedSettingFragment speedSettingFragment) {
		this.fragment = speedSettingFragment;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (BaseApplication.deviceProtocol != null) {
			short currentValue = BaseApplication.deviceProtocol.readShortAt(211);
			// Example: 0x0001 becomes 0x0009 when checked.
			if (isChecked) {
				currentValue |= (1 << 3); // turn bit on
			} else {
				currentValue &= ~(1 << 3); // turn bit off
			}
			BaseApplication.deviceProtocol.writeShort((byte) -45, currentValue);
		}
	}
};
