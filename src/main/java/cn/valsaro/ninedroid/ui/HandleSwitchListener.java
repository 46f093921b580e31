/*
 * Checking the switch locks the handle seek bar at 101 and sends 101 with the same code
 * HandleBrightnessListener uses. Unchecking only re-enables the bar.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class HandleSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final LightSettingFragment fragment;

	HandleSwitchListener(LightSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			fragment.handleSeekBar.setEnabled(false);
			if (fragment.scooterLink.isIndicationEnabled()) {
				fragment.scooterProtocol.writeShort((byte) -107, (short) 101);
			}
			// When the value changes, setProgress also fires HandleBrightnessListener, which sends
			// 101 again while indication is on.
			fragment.handleSeekBar.setProgress(101);
			fragment.handleValueText.setText("101");
		} else {
			fragment.handleSeekBar.setEnabled(true);
		}
	}
}
