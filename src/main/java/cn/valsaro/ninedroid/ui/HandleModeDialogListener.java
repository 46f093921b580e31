/*
 * Applies a handle-light mode picked in a dialog by sending its index from getModeIndex, showing
 * the label and saving the position under chooseItemH.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class HandleModeDialogListener implements DialogInterface.OnClickListener {
	final LightSettingFragment fragment;
	private final String[] labels;

	HandleModeDialogListener(LightSettingFragment fragment, String[] labels) {
		this.fragment = fragment;
		this.labels = labels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.scooterLink.isIndicationEnabled()) {
			// An unknown label makes getModeIndex return -1, which is written as short -1.
			fragment.scooterProtocol.writeShort((byte) -109, (short) fragment.getModeIndex(labels[which]));
		}
		fragment.handleModeText.setText(labels[which]);
		// LightSettingFragment reads this saved position as the dialog's checked item.
		fragment.prefsEditor.putInt("chooseItemH", which).commit();
		dialog.dismiss();
	}
}
