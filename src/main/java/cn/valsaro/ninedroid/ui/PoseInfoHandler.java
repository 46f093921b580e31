/*
 * Handles the two PoseInfoFragment timer messages. Message 1 turns the four raw readings into
 * display strings and refreshes the list. Message 2 sends the pose request pair (97, 8) while
 * indication is enabled.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class PoseInfoHandler extends Handler {
	final PoseInfoFragment fragment;
	PoseInfoHandler(PoseInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Angles arrive in hundredths of a degree, gyro rates in tenths
			fragment.poseValues = new String[] {
					new StringBuilder().append(String.format("%.2f", msg.getData().getInt("Valsaro_pitch_angle") / 100.0)).append("°").toString(),
					new StringBuilder().append(String.format("%.2f", msg.getData().getInt("Valsaro_roll_angle") / 100.0)).append("°").toString(),
					new StringBuilder().append(String.format("%.2f", msg.getData().getInt("Valsaro_pitch_gyro") / 10.0)).append("°/s").toString(),
					new StringBuilder().append(String.format("%.2f", msg.getData().getInt("Valsaro_roll_gyro") / 10.0)).append("°/s").toString() };
			// Example: a pitch reading of 1234 becomes 12.34° and a gyro reading of -125 becomes
			// -12.50°/s. The adapter rebuilds its rows from the new array after this call.
			fragment.adapter.notifyDataSetChanged();
			break;
		case 2:
			if (fragment.deviceManager.isIndicationEnabled()) {
				fragment.deviceSession.writeBytePair((byte) 97, (byte) 8);
			}
			break;
		}
	}
}
