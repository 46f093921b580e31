/*
 * Settles the battery dialog however it closes. A confirmed dialog sends the switch state to the
 * device. Any other close flips the switch back.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class BatteryTipDismissListener implements DialogInterface.OnDismissListener{
	final BatterySwitchListener parent;
	BatteryTipDismissListener(BatterySwitchListener parent) {
		this.parent = parent;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (parent.fragment.batteryDialogConfirmed) {
			// Cleared here so each dialog needs its own confirmation; on is then sent as 1 and off
			// as 0.
			parent.fragment.batteryDialogConfirmed = false;
			int nSelect = parent.fragment.batterySwitch.isChecked() ? 1 : 0;
			if (parent.fragment.deviceManager.isIndicationEnabled()) {
				parent.fragment.deviceSession.writeShort((byte) -92, (short)nSelect);
			}
		} else {
			// Not confirmed: revert the switch without triggering the dialog again
			parent.fragment.ignoreBatteryEvent = true;
			parent.fragment.batterySwitch.setChecked(!parent.fragment.batterySwitch.isChecked());
		}
	}
}
