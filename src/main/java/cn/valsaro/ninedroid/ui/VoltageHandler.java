/*
 * Turns the ten raw readings that VoltageQueryTask of InformationFragment4 packs into a Bundle
 * into display strings, then refreshes the list. Each value is divided by 100, formatted with two
 * decimals and given a V suffix for the first five and an A suffix for the last five, in the same
 * order as the titles in buildItems. The new array replaces the fragment's values field, and
 * notifyDataSetChanged makes the adapter rebuild its rows from it.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class VoltageHandler extends Handler {

	final InformationFragment4 owner;

	VoltageHandler(InformationFragment4 informationfragment4) {
		super();
		owner = informationfragment4;
	}

	@Override
	public void handleMessage(Message message) {
		// Messages with any other what value are ignored.
		if(message.what == 1)
		{
			// Example: a reading of 1234 becomes 12.34 and shows as "12.34V"; a reading of 5 in a
			// current slot shows as "0.05A". String.format uses the default locale, so the decimal
			// mark follows the device's language settings.
			owner.values = (new String[]{
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_drv_volt") / 100D)
							})))).append("V").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_bt_volt_1") / 100D)
							})))).append("V").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_bat_volt_2") / 100D)
							})))).append("V").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_sys1_volt_12") / 100D)
							})))).append("V").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_sys1_volt_5") / 100D)
							})))).append("V").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_sys_cur") / 100D)
							})))).append("A").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_mot11_curt_t") / 100D)
							})))).append("A").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_mot12_curt_t") / 100D)
							})))).append("A").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_mot11_curt_p") / 100D)
							})))).append("A").toString(),
					(new StringBuilder(String.valueOf(String.format("%.2f",
							new Object[] {
									Double.valueOf((double) message
											.getData().getInt(
													"Valsaro_mot12_curt_p") / 100D)
							})))).append("A").toString() });
			// Without this call, the list would keep showing the old strings until it is redrawn
			// for some other reason.
			owner.adapter.notifyDataSetChanged();
		}
	}
}
