/*
 * Confirm-button handler for the error-detail dialog: it resets the list background to white and
 * then dismisses the dialog.
 */
package cn.valsaro.ninedroid.ui;

import android.graphics.Color;
import android.view.View;

class DialogButtonClickListener implements View.OnClickListener {

	final ErrorInfoFragment owner;
	
	DialogButtonClickListener(ErrorInfoFragment errorInfoFragment){
		this.owner = errorInfoFragment;
	}
	
	@Override
	public void onClick(View view) {
			owner.errorListContainer.setBackgroundColor(Color.WHITE);
			// Dismissing also runs the dialog's own dismiss listener, which sets the same white
			// color again.
			owner.errorDialog.dismiss();
	}

}
