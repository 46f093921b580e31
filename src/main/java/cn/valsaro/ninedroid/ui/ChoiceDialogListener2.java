/*
 * Handles a pick in the single-choice dialog that SettingItemClickListener2 opens for row 6. It
 * shows the matching label in the fragment's value view and commits the tag and the chosen index
 * to the fragment's preferences.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

//选择对话框监听类
class ChoiceDialogListener2 implements DialogInterface.OnClickListener {

    private final String[] choices;
    private final SettingItemClickListener2 itemListener;

    ChoiceDialogListener2(SettingItemClickListener2 listener, String[] choices) {
        this.itemListener = listener;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A pick is matched by its text against the first two entries. A pick that matches neither
        // only closes the dialog.
        if (choices[which].equals(choices[0])) {
            ((TextView) itemListener.fragment.valueView).setText(R.string.nb_gz);
            // getView reads nb_tag back to choose the label: 1 gives nb_yz and anything else gives
            // nb_gz. chooseItem sets which entry is checked the next time the dialog opens.
            itemListener.fragment.preferencesEditor.putInt("nb_tag", 0);
            itemListener.fragment.preferencesEditor.putInt("chooseItem", which);
            itemListener.fragment.preferencesEditor.commit();
        }
        if (choices[which].equals(choices[1])) {
            ((TextView) itemListener.fragment.valueView).setText(R.string.nb_yz);
            itemListener.fragment.preferencesEditor.putInt("nb_tag", 1);
            itemListener.fragment.preferencesEditor.putInt("chooseItem", which);
            itemListener.fragment.preferencesEditor.commit();
        }
        dialog.dismiss();
    }
}
