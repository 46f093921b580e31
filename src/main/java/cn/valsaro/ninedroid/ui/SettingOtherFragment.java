/*
 * Settings screen that reads the device's current settings once, then lets the user change them
 * through switches and dialogs. On attach, if the session passes its check, two timers start. A
 * 500 ms heartbeat posts message 1, whose handler writes three requests. A 100 ms status task
 * waits for enough data, posts message 2 with the settings, then stops both timers.
 * SettingOtherMessageHandler applies message 2 to the switches and sets ignoreBatteryEvent first,
 * so its own change does not open the battery dialog. The listeners in this package read and write
 * the package-visible fields directly.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

public class SettingOtherFragment extends Fragment implements OnClickListener{
	private View backButton,modeItem1,modeItem2,modeItem3,rootView,nameItem,snItem;
    private Fragment currentFragment = null;
    ProtocolFactory deviceManager;
    DeviceProtocol deviceSession;
    
    private Timer statusTimer;
    private Timer heartbeatTimer;
    
    /**
     * When an ignore flag is set, the matching switch listener skips its next callback and clears
     * the flag, so the flag marks a programmatic setChecked.
     */
    boolean ignoreFreeModeEvent = false;
    boolean ignoreSleepEvent = false;
    boolean ignoreBatteryEvent = false;
    /**
     * Set by the battery dialog's sure button, then read and cleared by its dismiss listener,
     * which runs after the click.
     */
    boolean batteryDialogConfirmed = false;
    
    SwitchButton batterySwitch,sleepSwitch,freeModeSwitch;
    View freeModeItem;
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		deviceManager = new ProtocolFactory();
		deviceSession = deviceManager.createProtocol();
		startSession();
	}
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Timers are cancelled before the session is cleared, because their tasks read
    	// deviceSession on the timer threads. A run already under way reads its own copy.
    	stopTimers();
    	deviceSession = null;
    	deviceManager = null;
    }
    
	/**
	 * Timer tasks post here from their own threads; SettingOtherMessageHandler does the handling.
	 */
	private Handler handler = new Handler(new SettingOtherMessageHandler(this));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_other, container, false);
		initViews();
		return rootView;
	}
	
	private void initViews() {
		backButton = rootView.findViewById(R.id.ivTitleBtnLeft);
    	backButton.setOnClickListener(this);
    	
    	modeItem1 = rootView.findViewById(R.id.item_other_mode1);
    	modeItem1.setOnClickListener(this);
    	
    	modeItem2 = rootView.findViewById(R.id.item_other_mode2);
    	modeItem2.setOnClickListener(this);
    	
    	modeItem3 = rootView.findViewById(R.id.item_other_mode3);
    	modeItem3.setOnClickListener(this);
    	
    	nameItem = rootView.findViewById(R.id.itemModifyBtName);
    	nameItem.setOnClickListener(this);
    	
    	snItem = rootView.findViewById(R.id.item_modifySN);
    	snItem.setOnClickListener(this);
    	
    	freeModeItem = rootView.findViewById(R.id.item_free_mode);
		batterySwitch = (SwitchButton) rootView.findViewById(R.id.setting_battery_switch);
		batterySwitch.setOnCheckedChangeListener(new BatterySwitchListener(this));

		sleepSwitch = (SwitchButton) rootView.findViewById(R.id.sleep_getoff_switch);
		sleepSwitch.setOnCheckedChangeListener(new SleepGetoffSwitchListener(this));

		freeModeSwitch = (SwitchButton) rootView.findViewById(R.id.sbFreeMode);
		freeModeSwitch.setOnCheckedChangeListener(new FreeModeSwitchListener(this));
    	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				if (getActivity() != null) {
					((MainActivity) getActivity()).popBackStackOnce();
				}
				break;
			case R.id.itemModifyBtName:
				if (isVersionSupported()) {
					currentFragment = new ChangeBtNameFragment();
					showFragment(currentFragment);
				}
				break;
			case R.id.item_other_mode1:
				currentFragment = new PairingCodeFragment();
				showFragment(currentFragment);
				break;
			case R.id.item_other_mode2:
				// The request goes out only with indication enabled, but the status read below
				// happens either way. A value of 2 shows a tip with no device action; any other
				// value shows the reboot prompt.
				if (deviceManager.isIndicationEnabled()) {
					deviceSession.writeBytePair((byte) -77, (byte) 0x02);
				}
				if (deviceSession.readShortAt(179) == 2) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.waring)
					.setMessage(R.string.setting_standoff_tip)
					.setPositiveButton(R.string.sure, new ReminderDismissListener(this)).show();
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.waring)
					.setMessage(R.string.setting_rebot_tip)
					.setPositiveButton(R.string.sure, new RebootConfirmListener(this)).show();
				}
				break;
			case R.id.item_other_mode3:
				if (deviceManager.isIndicationEnabled()) {
					deviceSession.writeBytePair((byte) -77, (byte) 0x02);
				}
				// Same branching as mode 2: status 2 shows a tip that only closes, otherwise the
				// close warning appears and its sure button sends code 121.
				if (deviceSession.readShortAt(179) == 2) {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.waring)
					.setMessage(R.string.setting_standoff_tip)
					.setPositiveButton(R.string.sure, new ClosePromptDismissListener(this)).show();
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.waring)
					.setMessage(R.string.other_close_waring)
					.setPositiveButton(R.string.sure, new CloseConfirmListener(this))
					.show();
				}
				break;
			case R.id.item_modifySN:
				if (isVersionSupported()) {
					currentFragment = new SNManagerFragment();
					showFragment(currentFragment);
				}
				break;
			default:
				break;
		}
	}

	// Rejects the feature when the connected device firmware is older than the minimum for its type
	private boolean isVersionSupported() {
		// Device types other than 1 and 2, and any session without notify enabled, always pass.
		switch (BaseApplication.getInstance().getDeviceType()) {
			case 1:
				// Only the low 12 bits are compared. For example, 0x1136 masks to 0x136, which is
				// 310 and passes for type 1.
				if (deviceManager.isNotifyEnabled() && ((deviceSession.readShortAt(26) & 0xFFF) < 310)) {
					UiFileUtils.showToast(getActivity(), R.string.setting_version_too_low);
					return false;
				}
				break;
			case 2:
				if (deviceManager.isNotifyEnabled() && ((deviceSession.readShortAt(26) & 0xFFF) < 273)) {
					UiFileUtils.showToast(getActivity(), R.string.setting_version_too_low);
					return false;
				}
				break;
		}
		return true;
	}

    private void startSession() {
    	// Nothing is polled unless byte 2 reads 1 and indication is enabled. Then the session is
    	// reset and stopped before both timers start.
    	if ((deviceSession.readByteAt(2) == 1) && deviceManager.isIndicationEnabled()) {
    		deviceSession.reset();
    		deviceSession.stop();
    		startHeartbeatTimer();
    		startStatusTimer();
    	}
    }
    
    /**
     * Synchronized because it is called both from onDetach and from StatusQueryTask on the timer
     * thread.
     */
    private synchronized void stopTimers() {
    	stopHeartbeatTimer();
    	stopStatusTimer();
    }

    public void startStatusTimer() {
		// A call while a timer already exists adds one more task to that same timer.
		if (statusTimer == null) {
			statusTimer = new Timer();
		}
		// The first check comes after 100 ms, then every 100 ms.
		statusTimer.scheduleAtFixedRate(new StatusQueryTask(), 100L, 100L);
	}
	
	public void stopStatusTimer() {
		if (statusTimer != null) {
			// Nulled so the next start builds a fresh Timer, because a cancelled one cannot take
			// new tasks.
			statusTimer.cancel();
			statusTimer = null;
		}
	}
    
	public void startHeartbeatTimer() {
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer();
		}
		// The first beat comes after 1 ms, then every 500 ms.
		heartbeatTimer.scheduleAtFixedRate(
				new HeartbeatTask(), 1L, 500L);
	}
	
	public void stopHeartbeatTimer() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}
	
	private void showFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or is given null.
		if ((fragment != null) && (getActivity() != null)) {
			((MainActivity) getActivity()).showDevicesFragment(fragment);
		}
	}
    
    private class HeartbeatTask extends TimerTask { 
        @Override
        public void run() {
        	// Only posts message 1 and leaves the device writes to the handler.
        	Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
    
    // Once enough device data has arrived, posts the settings state once and stops polling
    private class StatusQueryTask extends TimerTask { 
        @Override
        public void run() {
            DeviceProtocol deviceSession = SettingOtherFragment.this.deviceSession;
            if (deviceSession == null)
                return;
            // Until both thresholds hold, each tick does nothing and polling continues.
            if ((deviceSession.getLength() >= 3) && (deviceSession.getCount() >= 18)) {
            	Message msg = new Message();
                Bundle bundle = new Bundle();
                // Example: a value of 0x0013 has bit 0x10 set, so remote control is reported true.
                bundle.putBoolean("ValsaroRemoteCtrl", (deviceSession.readShortAt(178) & 0x10) == 0x10);
                bundle.putInt("ValsaroFreeMode", deviceSession.readShortAt(162));
                bundle.putInt("Valsaro_getoff_standby", deviceSession.readShortAt(163));
                bundle.putInt("Valsaro_big_battery", deviceSession.readShortAt(164));
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
                // Cancels this task's own timer and the heartbeat. The current run finishes and no
                // further ticks follow.
                stopTimers();
            }
        }
    }
}
