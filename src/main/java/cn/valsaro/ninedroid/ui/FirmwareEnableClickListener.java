/*
 * On click, makes the fragment's titleBackView clickable again; this listener only ever enables
 * that view and never disables it.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareEnableClickListener implements android.view.View.OnClickListener {
	final FirmwareUpdateFragment fragment;

	FirmwareEnableClickListener(FirmwareUpdateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.titleBackView.setClickable(true);
	}
}
