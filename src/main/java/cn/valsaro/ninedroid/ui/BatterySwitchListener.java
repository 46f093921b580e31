/*
 * Turns a user toggle of the battery switch into a confirmation dialog; the dialog's three
 * listeners keep this object to reach the fragment. A toggle made while ignoreBatteryEvent is set
 * counts as programmatic: the flag is cleared and no dialog appears.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import cn.valsaro.ninedroid.R;

class BatterySwitchListener implements CompoundButton.OnCheckedChangeListener{
	final SettingOtherFragment fragment;
	BatterySwitchListener(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (fragment.ignoreBatteryEvent) {
			fragment.ignoreBatteryEvent = false;
			return;
		}
		// The switch already shows the new state while this dialog is open. Touching outside
		// cannot close it, so it ends through a button or the back key.
		new AlertDialog.Builder(fragment.getActivity())
		.setMessage(R.string.device_attention_battery)
		.setNegativeButton(R.string.cancel, new BatteryTipCancelListener(this))
		.setPositiveButton(R.string.sure, new BatteryTipConfirmListener(this))
		.setOnDismissListener(new BatteryTipDismissListener(this))
		.show().setCanceledOnTouchOutside(false);
	}
}
