/*
 * Callback for messageHandler that applies a max-speed message on the main thread: the label, the
 * chart range and the seek bar follow max_spd and seek_value.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class MaxSpeedMessageHandler implements Handler.Callback {

	final BluetoothControlFragment activity;

	MaxSpeedMessageHandler(BluetoothControlFragment activity){
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message inputMessage) {
		if (inputMessage.what == 1) {
			if (this.activity.preferences.getInt("nb_tag", 0) == 1) {
				// 5000 is shown as 5000 * 0.621 / 1000 = 3.105, so 3.1Mph, or as 5.0km/h.
				this.activity.maxValueText
						.setText(String.format("%.1f",
								new Object[] { Double.valueOf(inputMessage.getData().getDouble("max_spd") * 0.621D / 1000.0D) }) + "Mph");
			} else {
				this.activity.maxValueText.setText(String.format("%.1f",
						new Object[] { Double.valueOf(inputMessage.getData().getDouble("max_spd") / 1000.0D) }) + "km/h");
			}
			int max = (int)inputMessage.getData().getDouble("max_spd");
			int min = 0 - max;
			// The range is symmetric: 5000 gives -5000 to 5000.
			this.activity.curveChart.setRange(min, max);
			this.activity.postChartRefresh();

			// 5000 / 100 - 30 gives progress 20. SeekBar clamps values outside 0 to 70, and a
			// changed progress fires SpeedSeekBarListener, which sends 125 back.
			this.activity.speedSeekBar
					.setProgress((int) (inputMessage.getData().getDouble("seek_value") / 100.0D) - 30);
		}
		return false;
	}
}
