/*
 * Marks the battery dialog as confirmed so that BatteryTipDismissListener, which runs after this
 * click, sends the new state.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class BatteryTipConfirmListener implements DialogInterface.OnClickListener{
	final BatterySwitchListener parent;
	BatteryTipConfirmListener(BatterySwitchListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.fragment.batteryDialogConfirmed = true;
	}
}
