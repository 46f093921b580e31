/*
 * Cancel does nothing itself. batteryDialogConfirmed stays false, so the dismiss listener reverts
 * the switch.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class BatteryTipCancelListener implements DialogInterface.OnClickListener{
	final BatterySwitchListener parent;
	BatteryTipCancelListener(BatterySwitchListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
