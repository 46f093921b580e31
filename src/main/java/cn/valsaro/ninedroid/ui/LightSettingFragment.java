/*
 * Light settings screen: dialogs, switches and seek bars send values through a DeviceProtocol and
 * keep the chosen dialog positions in the "isChange" preferences. When the protocol's byte at
 * index 2 is 1 and indication is enabled, two timers start. One is a 500 ms heartbeat that has
 * LightStatusHandler write bytes on the handler's thread. The other is a 100 ms poll that, once
 * getCount() reaches 24, reads the current light state and posts it for display. The poll sets
 * dataReady, and the heartbeat after that stops both timers, so the state is read back once per
 * start. While indication is off every write is skipped, but the views still update.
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
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

public class LightSettingFragment extends Fragment implements View.OnClickListener {

	private View rootView, fontLightModeItem, frontCycleItem, handleModeItem, backButton;
	/**
	 * Created in onAttach; isIndicationEnabled() gates every write made here, in the listeners and
	 * in LightStatusHandler.
	 */
	ProtocolFactory scooterLink;
	DeviceProtocol scooterProtocol;
	/**
	 * Each field is null while stopped. A cancelled Timer takes no new tasks, so the stop methods
	 * null the field and the start methods build a fresh one.
	 */
	private Timer frontTimer, statusTimer;
	/**
	 * StatusPollTask sets this on its timer thread once state is read, and startHeartbeatTimer
	 * clears it. LightStatusHandler reads it to decide when to stop both timers.
	 */
	boolean dataReady;
	private SharedPreferences prefs;
	/**
	 * Shared with the dialog listeners and LightStatusHandler, which each commit() the index they
	 * pick or receive.
	 */
	SharedPreferences.Editor prefsEditor;
	private Resources resources;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		scooterLink = new ProtocolFactory();
		scooterProtocol = scooterLink.createProtocol();
		// The timers start here only when byte 2 of the protocol is 1 and indication is on;
		// otherwise no state is read back from the device.
		if (scooterProtocol.readByteAt(2) == 1) {
			if (scooterLink.isIndicationEnabled()) {
				startHeartbeatTimer();
				startStatusTimer();
			}
		}
	}

	public void startStatusTimer() {
		if (statusTimer == null) {
			statusTimer = new Timer();
		}
		// The first run comes after 1 ms, then one every 100 ms; calling this twice without
		// stopStatusTimer adds a second task to the same Timer.
		statusTimer.scheduleAtFixedRate(new StatusPollTask(), 1, 100);
	}

	public void stopStatusTimer() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}

	public void startHeartbeatTimer() {
		if (frontTimer == null) {
			frontTimer = new Timer();
		}
		// Cleared before scheduling so heartbeats keep sending writeCommandPair until a new poll
		// succeeds, and a true left from an earlier run cannot stop the timers at once.
		dataReady = false;
		scooterProtocol.stop();
		// Each heartbeat only posts message 0x02 to uiHandler, so the writes happen on the
		// handler's thread.
		frontTimer.scheduleAtFixedRate(new HeartbeatTask(), 1, 500);
	}

	public void stopHeartbeatTimer() {
		if (frontTimer != null) {
			frontTimer.cancel();
			frontTimer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_light, container, false);
		initViews();
		return rootView;
	}

	/**
	 * The views and prefsEditor that the listeners and LightStatusHandler use are assigned here,
	 * so they stay null until onCreateView runs.
	 */
	private void initViews() {

		backButton = rootView.findViewById(R.id.ivTitleBtnLeft);
		backButton.setOnClickListener(this);

		prefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		fontLightModeItem = rootView.findViewById(R.id.item_fontlight_mode);
		fontLightModeItem.setOnClickListener(this);
		frontCycleItem = rootView.findViewById(R.id.item_frontlight_cycle);
		frontCycleItem.setOnClickListener(this);
		handleModeItem = rootView.findViewById(R.id.item_handlight_mode);
		handleModeItem.setOnClickListener(this);

		frontModeText = (TextView) rootView.findViewById(R.id.item_fontlight_mode_state);
		frontCycleText = (TextView) rootView.findViewById(R.id.fontlight_cycle_value);
		handleModeText = (TextView) rootView.findViewById(R.id.handlight_state);

		frontValueText = (TextView) rootView.findViewById(R.id.lightValue1);
		handleValueText = (TextView) rootView.findViewById(R.id.lightValue2);

		frontSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar1);
		frontSeekBar.setOnSeekBarChangeListener(new FrontBrightnessListener());
		handleSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar2);
		handleSeekBar.setOnSeekBarChangeListener(new HandleBrightnessListener());

		frontSwitch = (SwitchButton) rootView.findViewById(R.id.frontlight_switch1);
		frontSwitch.setOnCheckedChangeListener(new FrontSwitchListener(this));

		handleSwitch = (SwitchButton) rootView.findViewById(R.id.frontlight_switch2);
		handleSwitch.setOnCheckedChangeListener(new HandleSwitchListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			if (getActivity() != null) {
				((MainActivity) getActivity()).popBackStackOnce();
			}
			// The timers are stopped even when getActivity() is null and no pop happens.
			stopHeartbeatTimer();
			stopStatusTimer();
			break;
		case R.id.item_fontlight_mode:
			resources = getResources();
			// The listener looks labels up in this array, and setSingleChoiceItems shows the same
			// resource, so `which` indexes it directly. The checked item is 0 when nothing is
			// saved.
			String[] strArray = resources.getStringArray(R.array.item_6);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.choose)
					.setSingleChoiceItems(R.array.item_6, prefs.getInt("chooseItemF", 0),
							new FrontModeDialogListener(this, strArray)).show();
			break;
		case R.id.item_frontlight_cycle:
			resources = getResources();
			String[] strArray1 = resources.getStringArray(R.array.item_7);
			new AlertDialog.Builder(getActivity()).setTitle(R.string.choose)
					.setSingleChoiceItems(R.array.item_7, prefs.getInt("chooseItemS", 0),
							new FrontCycleDialogListener(this, strArray1)).show();
			break;
		case R.id.item_handlight_mode:
			resources = getResources();
			String[] strArray2 = resources.getStringArray(R.array.item_8);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.choose)
					.setSingleChoiceItems(R.array.item_8, prefs.getInt("chooseItemH", 0),
							new HandleModeDialogListener(this, strArray2)).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling is not restarted here; only a stopped heartbeat is, under onAttach's rule.
		if (frontTimer == null && scooterProtocol.readByteAt(2) == 1 && scooterLink.isIndicationEnabled()) {
			startHeartbeatTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopHeartbeatTimer();
		stopStatusTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping again after onStop does no harm, because both stop methods check for null.
		stopHeartbeatTimer();
		stopStatusTimer();
	}

	/**
	 * Runs on the status Timer's thread every 100 ms. It does nothing until getCount() reaches 24,
	 * then posts a full snapshot on each tick until the heartbeat stops it.
	 */
	private class StatusPollTask extends TimerTask {
		public void run() {
			if (scooterProtocol.getCount() >= 24) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Mode numbers go through getModeName, so the bundle carries display labels, and
				// LightStatusHandler matches them back to dialog indices.
				bundle.putString("Valsaro_front_mode", getModeName(scooterProtocol.readShortAt(144)));
				bundle.putInt("Valsaro_front_freq", scooterProtocol.readShortAt(145));
				bundle.putInt("Valsaro_front_brit", scooterProtocol.readShortAt(146));
				bundle.putString("Valsaro_handle_mode", getModeName(scooterProtocol.readShortAt(147)));
				bundle.putInt("Valsaro_handle_brit",scooterProtocol.readShortAt(149));

				// Set before sending, so the next heartbeat sees true and stops both timers.
				dataReady = true;
				message.setData(bundle);
				message.what = 0x01;
				uiHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends only the message code; the writes happen in LightStatusHandler's 0x02 branch.
	 */
	private class HeartbeatTask extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = 0x02;
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Maps a mode number to its label through getActivity(), so the fragment must be attached. The
	 * char cast keeps the low 16 bits: 2 gives the breath label, while -1 becomes 0xFFFF and gives
	 * "Error!".
	 */
	public String getModeName(int mode) {
		String n = "Error!";
		switch ((char) mode) {
		case 0x00:
			n = getActivity().getResources().getString(R.string.close);
			break;
		case 0x01:
			n = getActivity().getResources().getString(R.string.lgtmode_always);
			break;
		case 0x02:
			n = getActivity().getResources().getString(R.string.lgtmode_breath);
			break;
		case 0x03:
			n = getActivity().getResources().getString(R.string.lgtmode_flick);
			break;
		case 0x04:
			n = getActivity().getResources().getString(R.string.lgtmode_lturn);
			break;
		case 0x05:
			n = getActivity().getResources().getString(R.string.lgtmode_rturn);
			break;
		case 0x06:
			n = getActivity().getResources().getString(R.string.lgtmode_bturn);
			break;
		}
		return n;
	}

	/**
	 * Reverses getModeName for 0..6, so the breath label gives 2; any other string, "Error!"
	 * included, gives -1.
	 */
	public int getModeIndex(String str) {
		int index = -1;
		if (str.equals(getString(R.string.close))) {
			index = 0;
		} else if (str.equals(getString(R.string.lgtmode_always))) {
			index = 1;
		} else if (str.equals(getString(R.string.lgtmode_breath))) {
			index = 2;
		} else if (str.equals(getString(R.string.lgtmode_flick))) {
			index = 3;
		} else if (str.equals(getString(R.string.lgtmode_lturn))) {
			index = 4;
		} else if (str.equals(getString(R.string.lgtmode_rturn))) {
			index = 5;
		} else if (str.equals(getString(R.string.lgtmode_bturn))) {
			index = 6;
		} else {
			index = -1;
		}
		return index;
	}

	private final int stateOff = 0x00;
	/**
	 * Handler() binds to the Looper of the thread that creates the fragment, so messages from the
	 * Timer threads are handled there.
	 */
	private Handler uiHandler = new LightStatusHandler(this);

	SeekBar frontSeekBar, handleSeekBar;
	SwitchButton frontSwitch, handleSwitch;
	TextView frontValueText, handleValueText, frontModeText,
			frontCycleText, handleModeText;

	/**
	 * Writes every progress change, including those from setProgress in FrontSwitchListener and
	 * LightStatusHandler, with the code FrontSwitchListener also uses.
	 */
	class FrontBrightnessListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (scooterLink.isIndicationEnabled()) {
				scooterProtocol.writeShort((byte) -110, (short) progress);
			}
			// The label follows the bar even when nothing is sent.
			frontValueText.setText(progress + "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			;
		}
	}

	/**
	 * Works like FrontBrightnessListener for the handle bar, with the code HandleSwitchListener
	 * also uses.
	 */
	class HandleBrightnessListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (scooterLink.isIndicationEnabled()) {
				scooterProtocol.writeShort((byte) -107, (short) progress);
			}
			handleValueText.setText(progress + "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			;
		}
	}

}
