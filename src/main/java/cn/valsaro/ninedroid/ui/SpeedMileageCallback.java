/*
 * Turns the speed-and-mileage screen's timer messages into work on the handler's thread. Message 1
 * carries twelve raw device readings in a Bundle. Each reading is scaled to two decimals and
 * labelled in miles or kilometres by the stored nb_tag preference. The resulting strings replace
 * the fragment's values array, and the list adapter is told to redraw. Message 2 sends two
 * byte-pair writes to the device, but only while the connection reports indications enabled. The
 * callback works on the fragment's package-visible fields directly, so prefs, adapter, connection
 * and deviceData must be set before messages arrive.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class SpeedMileageCallback implements Handler.Callback {
	final SpeedMileageFragment fragment;

	SpeedMileageCallback(SpeedMileageFragment speedMileageFragment) {
		fragment = speedMileageFragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 comes from the fragment's RefreshTask with the readings Bundle; what 2 comes from
		// PollTask with no data; any other value does nothing.
		switch (msg.what) {
		// The unit preference is re-read on every message, so changing nb_tag takes effect on the
		// next 500 ms tick; a stored value other than 0 or 1 matches neither branch and leaves the
		// old strings on screen.
		case 1:
			// Same scaling as the metric branch, times 0.621. For example, Valsaro_speed 20000
			// gives 20000 / 1000 * 0.621 = 12.42, shown as "12.42mph".
			if (fragment.prefs.getInt("nb_tag", 0) == 1) {
				String value[];
				// Slot order must match the twelve titles in buildItems, since the adapter pairs
				// values[i] with title i. prd_rid_mil and the three _sig readings are divided by
				// 100, the speeds and the three combined mileages by 1000.
				value = new String[] { (new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_prd_rid_mil") / 100.000 * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed") / 1000.00000f * 0.621000))).append("mph").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed_l") / 1000.00000f * 0.621000))).append("mph").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed_r") / 1000.00000f * 0.621000))).append("mph").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_nomalspeed") / 1000.00000f * 0.621000))).append("mph").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_litspeed") / 1000.00000f * 0.621000))).append("mph").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rid_mil") / 1000.00000f * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_ass_mil") / 1000.00000f * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rem_mil") / 1000.00000f * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rid_mil_sig") / 100.00000f * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_ass_mil_sig") / 100.00000f * 0.621000))).append("ml").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rem_mil_sig") / 100.00000f * 0.621000))).append("ml").toString() };
				// The whole array is replaced rather than edited in place; notifyDataSetChanged
				// makes the ListView call getView again, which rebuilds rows from the new array.
				fragment.values = value;
				fragment.adapter.notifyDataSetChanged();
			}

			if (fragment.prefs.getInt("nb_tag", 0) == 0) {
				String value[];
				// Example: Valsaro_prd_rid_mil 1234 gives 1234 / 100 = 12.34, shown as "12.34Km";
				// Valsaro_rem_mil 5000 gives "5.00Km". String.format uses the default locale, so
				// the decimal separator follows the device language.
				value = new String[] { (new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_prd_rid_mil") / 100.0000))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed") / 1000.00000f))).append("Km/h").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed_l") / 1000.00000f))).append("Km/h").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_speed_r") / 1000.00000f))).append("Km/h").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_nomalspeed") / 1000.00000f))).append("Km/h").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_litspeed") / 1000.00000f))).append("Km/h").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rid_mil") / 1000.00000f))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_ass_mil") / 1000.00000f))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rem_mil") / 1000.00000f))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rid_mil_sig") / 100.00000f))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_ass_mil_sig") / 100.00000f))).append("Km").toString(),
						(new StringBuilder()).append(String.format("%.2f", (msg.getData().getInt("Valsaro_rem_mil_sig") / 100.00000f))).append("Km").toString() };
				fragment.values = value;
				fragment.adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			// Writes are skipped, not queued, while indications are off; the next PollTask tick
			// tries again.
			if (fragment.connection.isIndicationEnabled()) {
				fragment.deviceData.writeBytePair((byte) 37, (byte) 0x1A);
				fragment.deviceData.writeBytePair((byte) 115, (byte) 0x04);
			}
			break;
		}
		int what = msg.what;
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for the plain Handler built in the fragment.
		return false;
	}
};
