/*
 * Sure button for the reboot item's tip, shown when the device status read is 2. It only closes
 * the dialog.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class ReminderDismissListener implements DialogInterface.OnClickListener{
	final SettingOtherFragment fragment;
	ReminderDismissListener(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
