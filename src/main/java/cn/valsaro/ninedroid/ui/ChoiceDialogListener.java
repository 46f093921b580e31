/*
 * Handles a pick in the single-choice dialog opened from row 4 of the settings list. It writes the
 * chosen label into the fragment's value view, stores a tag and the picked index in the shared
 * preferences editor, commits, and closes the dialog.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

class ChoiceDialogListener implements DialogInterface.OnClickListener {

	final SettingItemClickListener owner;
	private final String[] choices;
	
	ChoiceDialogListener(SettingItemClickListener settingItemClickListener, String[] choiceData){
		this.owner = settingItemClickListener;
		this.choices = choiceData;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Matching is by string value against the first two entries, so index 0 stores tag 0 and
		// index 1 stores tag 1; any other index only dismisses.
		if (choices[which].equals(choices[0])) {
			((TextView)owner.owner.valueView).setText(R.string.nb_gz);
			owner.owner.prefsEditor.putInt("nb_tag", 0);
			// The adapter reads "chooseItem" back as the preselected entry the next time the
			// dialog opens.
			owner.owner.prefsEditor.putInt("chooseItem", which);
			owner.owner.prefsEditor.commit();
		}
		if (choices[which].equals(choices[1])) {
			((TextView)owner.owner.valueView).setText(R.string.nb_yz);
			owner.owner.prefsEditor.putInt("nb_tag", 1);
			owner.owner.prefsEditor.putInt("chooseItem", which);
			owner.owner.prefsEditor.commit();
		}
		dialog.dismiss();
	}

}
