/*
 * Applies a choice from the skin dialog opened in SettingFragment. It stores the index in the
 * application, then labels it from what the application reports back. It reapplies the skin and
 * refreshes MainActivity's left menu.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;

class SkinDialogClickListener implements DialogInterface.OnClickListener {

    final SettingFragment fragment;

    SkinDialogClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseApplication.getInstance().setSkin(which);
        // The label follows the stored skin rather than the raw index: 0 is day, 1 is night, and
        // any other value shows "X".
        switch (BaseApplication.getInstance().getSkin()) {
            case 0:
                fragment.skinValue.setText(R.string.item_skin_day);
				break;
            case 1:
                fragment.skinValue.setText(R.string.item_skin_night);
				break;
            default:
                fragment.skinValue.setText("X");
				break;
        }

        fragment.applySkin();
        // The left menu is refreshed only while the fragment is attached; the cast assumes the
        // host is MainActivity.
        if (fragment.getActivity() != null) {
            ((MainActivity) fragment.getActivity()).refreshLeftMenu();
        }
        dialog.dismiss();
    }
	
}
