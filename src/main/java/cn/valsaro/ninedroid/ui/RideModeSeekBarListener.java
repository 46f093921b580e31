/*
 * Writes each seek bar position, 0 to 9, to the device as a short and mirrors it in the value
 * text.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.SeekBar;

import cn.valsaro.ninedroid.BaseApplication;

class RideModeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final RideModeFragment rideModeFragment;

	RideModeSeekBarListener(RideModeFragment rideModeFragment) {
		this.rideModeFragment = rideModeFragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so programmatic setProgress calls are written too; with
		// notifications off nothing is written and the text stays.
		if (rideModeFragment.deviceConnection.isNotifyEnabled()) {
			BaseApplication.deviceProtocol.writeShort((byte) -46, (short) (progress & 0xFFFF));
			rideModeFragment.valueView.setText(String.valueOf(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
