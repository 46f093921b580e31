/*
 * Dialog button listener that only dismisses the dialog it belongs to; BluetoothControlFragment
 * uses it for its warnings.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

	final BluetoothControlFragment activity;

	DismissDialogListener2(BluetoothControlFragment activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
			dialog.dismiss();
	}
}
