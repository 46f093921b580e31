/*
 * Shows and changes speed settings by sending two device requests and waiting for their echoes. In
 * onResume, when byte 2 reads 1 and indications are on, pendingCommands gets bits 1 and 2. A 100
 * ms heartbeat then makes SpeedSettingHandler write the first still-pending request. A 20 ms check
 * timer watches byte 3 of the shared device protocol for each echo. An echo moves its bit from
 * pendingCommands to pendingUpdates and posts the current readings, so the handler can update the
 * speed texts, stored choice indexes and super-speed switch. Both timers stop once pendingCommands
 * is zero, and tapping a mode row opens a single-choice dialog preselected from the stored index.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedSettingFragment extends Fragment implements View.OnClickListener {
	private Resources res;
	private View rootView;
	private View leftButton;
	private View mode1Item;
	private View mode2Item;
	private View mode3Item;
	SwitchButton superSpeedSwitch;
	TextView normalSpeedText;
	TextView litSpeedText;
	private Timer pollTimer;
	private Timer speedCheckTimer;
	private boolean nopMode;
	private Handler handler;

	/**
	 * Bit mask of requests still waiting for their echo: bit 1 for the request written with byte
	 * 115, bit 2 for the one written with -45. onResume sets it to 3, SpeedCheckTask clears bits
	 * on the timer thread, and SpeedSettingHandler reads it.
	 */
	int pendingCommands;
	/**
	 * Bit mask of echoes whose readings the handler has yet to apply; SpeedCheckTask sets a bit
	 * and the handler clears it after updating the views.
	 */
	int pendingUpdates;

	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;

	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private boolean dataSent; // 是否发过指令

	public SpeedSettingFragment() {
		handler = new SpeedSettingHandler(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Each call schedules another SpeedCheckTask on any existing timer, so two calls without a
	 * stop run two checks per 20 ms tick; startPollTimer behaves the same way with HeartbeatTask.
	 */
	public void startSpeedCheckTimer() {
		if (speedCheckTimer == null) {
			speedCheckTimer = new Timer();
		}
		speedCheckTimer.scheduleAtFixedRate(new SpeedCheckTask(), 1L, 20L);
	}

	public void stopSpeedCheckTimer() {
		if (speedCheckTimer != null) {
			speedCheckTimer.cancel();
			speedCheckTimer = null;
		}
	}

	public void startPollTimer() {
		if (pollTimer == null) {
			pollTimer = new Timer();
		}
		// The shared protocol is reset and stopped, and dataSent cleared, before the 100 ms
		// heartbeat begins.
		BaseApplication.deviceProtocol.reset();
		BaseApplication.deviceProtocol.stop();
		dataSent = false;
		pollTimer.scheduleAtFixedRate(new HeartbeatTask(), 1L, 100L);
	}

	public void stopPollTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_setting_speed, container, false);

		initViews();

		return rootView;
	}

	private void initViews() {
		// nopMode becomes true only for device type 2 with a Bluetooth name starting with "NOP",
		// which is also the only case that shows the third mode row.
		nopMode = false;

		leftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
		leftButton.setOnClickListener(this);

		prefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		mode1Item = rootView.findViewById(R.id.item_speed_mode1);
		mode1Item.setOnClickListener(this);

		mode2Item = rootView.findViewById(R.id.item_speed_mode2);
		mode2Item.setOnClickListener(this);

		mode3Item = rootView.findViewById(R.id.item_speed_mode3);
		mode3Item.setVisibility(View.GONE);

		superSpeedSwitch = (SwitchButton) rootView.findViewById(R.id.super_speed);
		superSpeedSwitch.setOnCheckedChangeListener(new SuperSpeedListener(this));

		normalSpeedText = (TextView) rootView.findViewById(R.id.item_speedvalue1);
		litSpeedText = (TextView) rootView.findViewById(R.id.item_speedvalue2);

		// Device type 2 hides the first mode row; other types keep rows 1 and 2 and hide row 3.
		switch (BaseApplication.getInstance().getDeviceType()) {
		case 2: {
			mode1Item.setVisibility(View.GONE);
			String bluetoothname = BaseApplication.getBluetoothName();
			if (bluetoothname != null) {
				if (bluetoothname.startsWith("NOP")) {
					mode3Item.setVisibility(View.VISIBLE);
					nopMode = true;
				}
			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;
		switch (v.getId()) {

		case R.id.ivTitleBtnLeft:
			if (getActivity() != null) {
				((MainActivity) getActivity()).popBackStackOnce();
			}
			stopPollTimer();
			stopSpeedCheckTimer();
			break;

		case R.id.item_speed_mode1:
			res = getResources();
			String mtbtn = BaseApplication.getBluetoothName();
			int i = R.array.item_1;
			// Names starting with "N2U" use the item_1_1 list in place of item_1.
			if (mtbtn.startsWith("N2U")) {
				i = R.array.item_1_1;
			}
			final String items[] = res.getStringArray(i);
			builder = new AlertDialog.Builder(getActivity());
			// The preselected row comes from chooseItemNM, which SpeedSettingHandler stores as
			// normal speed minus 11; for example, a device speed of 15 preselects row 4.
			builder.setTitle(R.string.choose).setSingleChoiceItems(i, prefs.getInt("chooseItemNM", 0), new SpeedNormalClickListener(this, items)).show();
			break;

		case R.id.item_speed_mode2:
			res = getResources();
			switch (BaseApplication.getInstance().getDeviceType()) {
			case 2: {
				final String items1[] = res.getStringArray(R.array.item_speed_limit_one);
				builder = new AlertDialog.Builder(getActivity());
				// chooseItemLM is stored as limit speed minus 4, so a limit of 10 preselects row
				// 6.
				builder.setTitle(R.string.choose).setSingleChoiceItems(R.array.item_speed_limit_one, prefs.getInt("chooseItemLM", 0), new SpeedLimitClickListener(this, items1)).show();

				break;
			}
			// Types 1 and 3 share the item_2 list and a different listener; any other type opens
			// no dialog.
			case 1:
			case 3:
				final String items1[] = res.getStringArray(R.array.item_2);
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.choose).setSingleChoiceItems(R.array.item_2, prefs.getInt("chooseItemLM", 0), new SpeedLimitClickListenerAlt(this, items1)).show();
				break;
			default:
				break;
			}
			break;
		default:
			return;
		}
	}

	private class SpeedCheckTask extends TimerTask {

		@Override
		public void run() {
			boolean modeChanged = false;
			Message msg = new Message();
			Bundle b = new Bundle();
			// Byte 3 is only read once the protocol holds data; a value of 115 or -45 matches the
			// first byte the handler writes for request bit 1 or bit 2.
			if (BaseApplication.deviceProtocol.getCount() > 0 && BaseApplication.deviceProtocol.readByteAt(3) == 115) {
				pendingCommands &= (~modeOne);
				pendingUpdates |= modeOne;
				modeChanged = true;
			}

			if (BaseApplication.deviceProtocol.getCount() > 0 && BaseApplication.deviceProtocol.readByteAt(3) == -45) {
				pendingCommands &= (~modeTwo);
				pendingUpdates |= modeTwo;
				modeChanged = true;
			}
			if (modeChanged) {
				// Integer division truncates: a raw 25600 becomes 25.
				b.putInt("nomarl_speed", BaseApplication.deviceProtocol.readShortAt(115) / 1000);
				b.putInt("lit_speeds", BaseApplication.deviceProtocol.readShortAt(116) / 1000);
				b.putInt("rem_max_spd", BaseApplication.deviceProtocol.readShortAt(125) / 1000);
				b.putInt("rem_max_dif_spd", BaseApplication.deviceProtocol.readShortAt(126) / 1000);
				b.putInt("rem_max_acc", BaseApplication.deviceProtocol.readShortAt(127) / 1000);
				// Bit 3 (mask 8) of short 211 is the flag SuperSpeedListener toggles; 0x000C gives
				// true and 0x0004 gives false.
				b.putBoolean("super_speed", (BaseApplication.deviceProtocol.readShortAt(211) & (1 << 3)) != 0);
				dataSent = true;
				msg.setData(b);
				msg.what = 1;
				handler.sendMessage(msg);
			}
			// Checked on every tick, so the timers stop as soon as both echoes have been seen,
			// even on a tick that posted nothing; cancelling from inside the task lets the current
			// run finish.
			if (pendingCommands == 0) {
				stopSpeedCheckTimer();
				stopPollTimer();
			}
		}
	}

	private class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BaseApplication.deviceProtocol.readByteAt(2) == 1 && BaseApplication.protocolFactory.isIndicationEnabled()) {
			// 3 marks both requests pending; the heartbeat sends them in order until each echo
			// clears its bit.
			pendingCommands = modeOne + modeTwo;
			startPollTimer();
			startSpeedCheckTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopPollTimer();
		stopSpeedCheckTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPollTimer();
		stopSpeedCheckTimer();
	}

}
