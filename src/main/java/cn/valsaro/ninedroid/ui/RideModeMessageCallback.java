/*
 * Handles the ride-mode fragment's timer messages: message 1 sends a read command to the device
 * while notifications are enabled, and message 2 shows the value read back on the seek bar and
 * text.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.BaseApplication;

class RideModeMessageCallback implements Handler.Callback {
	final RideModeFragment rideModeFragment;

	RideModeMessageCallback(RideModeFragment rideModeFragment) {
		this.rideModeFragment = rideModeFragment;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (this.rideModeFragment.deviceConnection.isNotifyEnabled()) {
				BaseApplication.deviceProtocol.writeCommandPair((byte) -46, (byte) 2);
			}
			break;
		case 2: {
			Bundle bundle = message.getData();
			int value = bundle.getInt("RideMode");
			// Values outside 0 to 9, the seek bar's range, are dropped. When the progress changes,
			// setProgress also fires RideModeSeekBarListener, which writes the value back to the
			// device.
			if ((value >= 0) && (value <= 9)) {
				rideModeFragment.rideModeSeekBar.setProgress(value);
				rideModeFragment.valueView.setText(String.valueOf(value));
			}
			break;
		}
		}
		return false;
	}
}
