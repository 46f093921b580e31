/*
 * Generic dialog button handler that closes the dialog whatever button index was pressed.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final SettingFragment owner;
	
	DialogDismissListener(SettingFragment settingFragment){
		this.owner = settingFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
