/*
 * Applies a front-light cycle picked in a dialog: sends the label's number while indication is
 * enabled, shows it with an " s" suffix and saves the picked index under chooseItemS.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class FrontCycleDialogListener implements DialogInterface.OnClickListener {
	final LightSettingFragment fragment;
	private final String[] labels;

	FrontCycleDialogListener(LightSettingFragment fragment, String[] labels) {
		this.fragment = fragment;
		this.labels = labels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.scooterLink.isIndicationEnabled()) {
			// Each label must parse as an integer, or parseInt throws; a label "3" writes 3 and
			// shows "3 s".
			fragment.scooterProtocol.writeShort((byte) -111, (short) Integer.parseInt(labels[which]));
		}
		fragment.frontCycleText.setText(Integer.parseInt(labels[which]) + " s");
		fragment.prefsEditor.putInt("chooseItemS", which).commit();
		dialog.dismiss();
	}
}
