/*
 * Timer task that sends a what = 1 message to the fragment's chartHandler on each run, moving the
 * refresh from chartTimer's thread to that handler's looper.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Message;

import java.util.TimerTask;

class ChartRefreshTask extends TimerTask {

	final BluetoothControlFragment activity;

	ChartRefreshTask(BluetoothControlFragment activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		this.activity.chartHandler.sendMessage(msg);
	}

}
