package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the ride mode, 0 to 9, from the connected device and lets the user change it with a seek
 * bar.
 */
public class RideModeFragment extends Fragment {

	private View rootView;

	private View titleLeftButton;

	SeekBar rideModeSeekBar;
	TextView valueView;

	private Timer queryTimer;
	private Timer rideModeTimer;

	ProtocolFactory deviceConnection;

	@Override
	public void onAttach(Activity activity) {
		deviceConnection = new ProtocolFactory();

		super.onAttach(activity);
	}

	private Handler handler = new Handler(new RideModeMessageCallback(this));

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		// Both timers stop in onPause() and restart in onResume(), so polling only runs between those calls.
		stopQueryTimer();
		stopRideModeTimer();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		startQueryTimer();
		startRideModeTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ride_mode, container, false);

		valueView = (TextView) rootView.findViewById(R.id.tvValue);

		rideModeSeekBar = (SeekBar) rootView.findViewById(R.id.sbRideMode);
		// The range 0..9 matches the range RideModeMessageCallback accepts.
		rideModeSeekBar.setMax(9);
		rideModeSeekBar.setOnSeekBarChangeListener(new RideModeSeekBarListener(this));

		titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
		titleLeftButton.setOnClickListener(new TitleLeftClickListener(this));

		return rootView;
	}

	/**
	 * Sends message 1 every 500 ms, and the callback issues the device read request.
	 */
	class DeviceQueryTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Polls every 500 ms for the reply. Once it arrives both timers stop, so the value is read
	 * once per onResume() call.
	 */
	class RideModeReadTask extends TimerTask {
		@Override
		public void run() {
			if (BaseApplication.bleState.isConnected()) {
				if (BaseApplication.deviceProtocol.readByteAt(3) == -46) {
					Bundle bundle = new Bundle();

					int value = 0;
					// Masked to 16 bits, giving 0..65535. The callback ignores values above 9.
					value = BaseApplication.deviceProtocol.readShortAt(210) & 0xFFFF;
					bundle.putInt("RideMode", value);

					Message msg = new Message();
					msg.what = 2; // UPDATE_RIDE_MODE_VALUE
					msg.setData(bundle);

					handler.sendMessage(msg);

					// The value has been received, stop polling. The lock keeps onPause() and onResume() on the
					// main thread from starting or stopping the timers in between.
					synchronized (RideModeFragment.this) {
						stopQueryTimer();
						stopRideModeTimer();
					}
				}
			}
		}
	}

	private void startQueryTimer() {
		if (queryTimer == null) {
			queryTimer = new Timer(); // Query timer thread
		}

		// First run after 1 ms, then every 500 ms. A cancelled Timer cannot be reused, so stop
		// sets the field to null and start creates a new one.
		queryTimer.scheduleAtFixedRate(new DeviceQueryTask(), 1, 500);
	}

	private void stopQueryTimer() {
		if (queryTimer != null) {
			queryTimer.cancel();
			queryTimer = null;
		}
	}

	private void startRideModeTimer() {
		if (rideModeTimer == null) {
			rideModeTimer = new Timer();
		}

		rideModeTimer.scheduleAtFixedRate(new RideModeReadTask(), 1, 500);
	}

	private void stopRideModeTimer() {
		if (rideModeTimer != null) {
			rideModeTimer.cancel();
			rideModeTimer = null;
		}
	}
}
