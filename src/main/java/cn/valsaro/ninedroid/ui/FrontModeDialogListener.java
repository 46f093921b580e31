/*
 * Applies a front-light mode picked in a dialog by sending its index, showing the label and saving
 * the position under chooseItemF.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class FrontModeDialogListener implements DialogInterface.OnClickListener {
	final LightSettingFragment fragment;
	private final String[] labels;

	FrontModeDialogListener(LightSettingFragment fragment, String[] labels) {
		this.fragment = fragment;
		this.labels = labels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.scooterLink.isIndicationEnabled()) {
			// getModeIndex maps the label back to 0..6; a label it does not know gives -1, which
			// is written as short -1.
			fragment.scooterProtocol.writeShort((byte) -112, (short) fragment.getModeIndex(labels[which]));
		}
		fragment.frontModeText.setText(labels[which]);
		// LightSettingFragment reads this index as the checked item the next time the dialog
		// opens.
		fragment.prefsEditor.putInt("chooseItemF", which).commit();
		dialog.dismiss();
	}
}
