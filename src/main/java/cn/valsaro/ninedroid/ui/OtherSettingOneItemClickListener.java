/*
 * Opens a sub-screen for the tapped row. Rows 0 and 2 open ChangeBtNameFragment and
 * SNManagerFragment only when checkVersion() allows it, while row 1 opens PairingCodeFragment
 * without a check. Any other position does nothing, and the opened fragment is kept in
 * currentFragment.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.AdapterView;

class OtherSettingOneItemClickListener implements AdapterView.OnItemClickListener{
	final OtherSettingOneFragment fragment;
	OtherSettingOneItemClickListener(OtherSettingOneFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (fragment.checkVersion()) {
				fragment.currentFragment = new ChangeBtNameFragment();
				fragment.showFragment(fragment.currentFragment);
			}
			break;
		case 1:
			fragment.currentFragment = new PairingCodeFragment();
			fragment.showFragment(fragment.currentFragment);
			break;
		case 2:
			if (fragment.checkVersion()) {
				fragment.currentFragment = new SNManagerFragment();
				fragment.showFragment(fragment.currentFragment);
			}
			break;
		}
	}
}
