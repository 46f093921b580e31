/*
 * Handles a choice in the mode dialog from SettingFragment. Choosing the first or second label
 * updates the fragment's mode text and commits nb_tag (0 or 1) and chooseItem to preferences.
 * initViews reads these values back to restore the label, and the dialog reads them to preselect
 * the entry.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

class ModeDialogClickListener implements DialogInterface.OnClickListener {

    final SettingFragment fragment;
    private final String[] modes;

    ModeDialogClickListener(SettingFragment fragment, String[] modes) {
        this.fragment = fragment;
        this.modes = modes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Choices are compared by label text against entries 0 and 1; any other choice only
        // dismisses the dialog without saving.
        if (this.modes[which].equals(this.modes[0])) { // 默认为国标
            ((TextView) fragment.modeValueView).setText(R.string.nb_gz);
            fragment.prefsEditor.putInt("nb_tag", 0);
            fragment.prefsEditor.putInt("chooseItem", which);
            // commit writes synchronously, so the value is stored before the dialog closes.
            fragment.prefsEditor.commit();
        }
        if (modes[which].equals(modes[1])) { // 安标
            ((TextView) fragment.modeValueView).setText(R.string.nb_yz);
            fragment.prefsEditor.putInt("nb_tag", 1);
            fragment.prefsEditor.putInt("chooseItem", which);
            fragment.prefsEditor.commit();
        }
        dialog.dismiss();
    }
	
}
