/*
 * Checking the switch locks the front seek bar at 101 and sends 101 with the same code
 * FrontBrightnessListener uses. Unchecking only re-enables the bar and sends nothing.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class FrontSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final LightSettingFragment fragment;

	FrontSwitchListener(LightSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			fragment.frontSeekBar.setEnabled(false);
			if (fragment.scooterLink.isIndicationEnabled()) {
				fragment.scooterProtocol.writeShort((byte) -110, (short) 101);
			}
			// When the value changes, setProgress also fires FrontBrightnessListener, which sends
			// 101 a second time while indication is on.
			fragment.frontSeekBar.setProgress(101);
			fragment.frontValueText.setText("101");
		} else {
			fragment.frontSeekBar.setEnabled(true);
		}
	}
}
