/*
 * The reboot warning's sure button sends code 120 with value 1, only while indication is enabled;
 * otherwise nothing is sent.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class RebootConfirmListener implements DialogInterface.OnClickListener{
	final SettingOtherFragment fragment;
	RebootConfirmListener(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.deviceManager.isIndicationEnabled()) {
			fragment.deviceSession.writeShort((byte) 120, (short) 0x01);
		}
	}
}
