/*
 * The close warning's sure button sends code 121 with value 1, but only while indication is
 * enabled; otherwise the click does nothing.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class CloseConfirmListener implements DialogInterface.OnClickListener{
	final SettingOtherFragment fragment;
	CloseConfirmListener(SettingOtherFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.deviceManager.isIndicationEnabled()) {
			fragment.deviceSession.writeShort((byte) 121, (short) 0x01);
		}
	}
}
