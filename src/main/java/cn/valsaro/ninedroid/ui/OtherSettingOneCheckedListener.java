/*
 * Applies a toggle to one bit of the settings word at index 211, writes the word back under code
 * -45 and starts a sync. Without device data the toggle is ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class OtherSettingOneCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final OtherSettingOneFragment.SettingsAdapter owner;
	
	OtherSettingOneCheckedListener(OtherSettingOneFragment.SettingsAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (owner.fragment.deviceData != null) {
			short sValue = owner.fragment.deviceData.readShortAt(211);
			// Bit 2 is cleared when the switch is on and set when it is off
			if (isChecked) {
				// Example: 0x0007 becomes 0x0003 when checked, and 0x0003 becomes 0x0007 when
				// unchecked.
				sValue = (short) (sValue & 0xFFFFFFFB);
			} else {
				sValue = (short) (sValue | 0x04);
			}
			owner.fragment.deviceData.writeShort((byte) -45, sValue);
			owner.fragment.startSync();
		}
	}
}
