/*
 * Makes the title bar's left button pop one entry off the host MainActivity's back stack.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class TitleLeftClickListener implements View.OnClickListener {
	final RideModeFragment rideModeFragment;

	TitleLeftClickListener(RideModeFragment rideModeFragment) {
		this.rideModeFragment = rideModeFragment;
	}

	@Override
	public void onClick(View v) {
		// A detached fragment ignores the click; the cast throws if the host is not MainActivity.
		if (rideModeFragment.getActivity() != null) {
			MainActivity mainAct = (MainActivity) rideModeFragment.getActivity();
			mainAct.popBackStackOnce();
		}
	}
}
