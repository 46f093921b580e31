/*
 * Handler that, on what = 1, rebuilds the fragment's defaultValues from the message bundle in a
 * fixed order and tells listAdapter to redraw; other messages are ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class DeviceStatusHandler extends Handler {

	final InformationFragment3 deviceDetail;

	DeviceStatusHandler(InformationFragment3 deviceDetail){
		this.deviceDetail = deviceDetail;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Appending "" turns a missing string into "null", while ValsaroSN and the work mode
			// stay null; the link angle gets a degree sign, so 12 becomes 12°.
			this.deviceDetail.defaultValues = new String[] {
					msg.getData().getString("ValsaroSN"),
					msg.getData().getString("Ninebotbtpassword") + "",
					msg.getData().getString("Ninebotversion") + "",
					msg.getData().getShort("Nineboterror") + "",
					msg.getData().getShort("Ninebotalerm") + "",
					msg.getData().getString("Ninebotworkmode"),
                    msg.getData().getString("Ninebotstep_switch") + "",
					msg.getData().getInt("Ninebotlink_angle") + "\u00b0" };
			this.deviceDetail.listAdapter.notifyDataSetChanged();
		}
	}

}
