/*
 * Applies the two timer messages on the fragment's handler thread. 0x01 carries StatusPollTask's
 * snapshot: it fills the mode, cycle and brightness views and rewrites the chooseItem preferences
 * so the dialogs open on the device's values. 0x02 is the heartbeat: while indication is on it
 * writes a byte pair, adds a command pair until dataReady, and stops both timers once data has
 * arrived.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;

class LightStatusHandler extends Handler {
	final LightSettingFragment fragment;

	LightStatusHandler(LightSettingFragment fragment) {
		this.fragment = fragment;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x01:
			fragment.frontModeText.setText(msg.getData().getString("Valsaro_front_mode"));

			// Labels are matched back to indices 0..6 by string; "Error!" matches none, so
			// chooseItemF keeps its last value.
			if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.close))) {
				fragment.prefsEditor.putInt("chooseItemF", 0).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_always))) {
				fragment.prefsEditor.putInt("chooseItemF", 1).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_breath))) {
				fragment.prefsEditor.putInt("chooseItemF", 2).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_flick))) {
				fragment.prefsEditor.putInt("chooseItemF", 3).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_lturn))) {
				fragment.prefsEditor.putInt("chooseItemF", 4).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_rturn))) {
				fragment.prefsEditor.putInt("chooseItemF", 5).commit();
			} else if (msg.getData().getString("Valsaro_front_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_bturn))) {
				fragment.prefsEditor.putInt("chooseItemF", 6).commit();
			}
			fragment.frontCycleText.setText(msg.getData().getInt("Valsaro_front_freq") + " s");
			// The cycle is saved one below its seconds value, so 3 s is stored as index 2.
			fragment.prefsEditor.putInt("chooseItemS", msg.getData().getInt("Valsaro_front_freq") - 1).commit();

			fragment.frontSeekBar.setProgress(msg.getData().getInt("Valsaro_front_brit"));
			fragment.frontValueText.setText(msg.getData().getInt("Valsaro_front_brit") + "");
			// 101 checks the switch and disables the bar; any other value leaves both as they are.
			// setChecked(true) fires FrontSwitchListener when the state changes.
			if (msg.getData().getInt("Valsaro_front_brit") == 101) {
				fragment.frontSwitch.setChecked(true);
				fragment.frontSeekBar.setEnabled(false);
			}

			fragment.handleModeText.setText(msg.getData().getString("Valsaro_handle_mode"));
			// Only the labels for indices 0..3 update chooseItemH; any other handle mode leaves it
			// unchanged.
			if (msg.getData().getString("Valsaro_handle_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.close))) {
				fragment.prefsEditor.putInt("chooseItemH", 0).commit();
			} else if (msg.getData().getString("Valsaro_handle_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_always))) {
				fragment.prefsEditor.putInt("chooseItemH", 1).commit();
			} else if (msg.getData().getString("Valsaro_handle_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_breath))) {
				fragment.prefsEditor.putInt("chooseItemH", 2).commit();
			} else if (msg.getData().getString("Valsaro_handle_mode")
					.equals(fragment.getActivity().getResources().getString(R.string.lgtmode_flick))) {
				fragment.prefsEditor.putInt("chooseItemH", 3).commit();
			}

			// When the value changes, setProgress fires the brightness listeners, which write the
			// value back while indication is on.
			fragment.handleSeekBar.setProgress(msg.getData().getInt("Valsaro_handle_brit"));
			fragment.handleValueText.setText(msg.getData().getInt("Valsaro_handle_brit") + "");
			if (msg.getData().getInt("Valsaro_handle_brit") == 101) {
				fragment.handleSwitch.setChecked(true);
				fragment.handleSeekBar.setEnabled(false);
			}
			break;
		case 0x02:
			if (fragment.scooterLink.isIndicationEnabled()) {
				fragment.scooterProtocol.writeBytePair((byte) -112, (byte) 22);
				// Until StatusPollTask sets dataReady, each heartbeat also sends writeCommandPair.
				if (!fragment.dataReady) {
					fragment.scooterProtocol.writeCommandPair((byte) 125, (byte) 2);
				}
				// While indication is off this check is never reached, so the timers keep running.
				if (fragment.dataReady) {
					fragment.stopStatusTimer();
					fragment.stopHeartbeatTimer();
				}
			}
			break;
		default:
			break;
		}
	}
}
