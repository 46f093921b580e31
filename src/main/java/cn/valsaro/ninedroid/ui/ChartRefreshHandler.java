/*
 * Callback for the fragment's chartHandler: every message, whatever its what, refreshes the chart
 * while notifications are enabled; returning false lets Handler.handleMessage run too.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class ChartRefreshHandler implements Handler.Callback {

	final BluetoothControlFragment activity;

	ChartRefreshHandler(BluetoothControlFragment activity){
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (this.activity.bluetoothConnection.isNotifyEnabled()) {
			this.activity.refreshChart();
		}
		return false;
	}
}
