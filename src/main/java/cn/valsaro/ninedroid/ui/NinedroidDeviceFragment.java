/*
 * Hosts a five-tab bottom bar for a connected device and swaps the matching child fragment into
 * the devices frame, choosing the detail and settings screens by the application's device type.
 * Alongside the UI it runs a chain of timers. restartDevice resets the device protocol and starts
 * a heartbeat timer that writes two command pairs every 500 ms, plus a status timer that checks
 * the reply every 100 ms. Once byte 3 reads 0x66 with a count above 8, both timers stop and a
 * one-shot device refresh runs, which re-applies tab visibility and compares the device versions
 * with the firmware checker's result. onPause stops the heartbeat and status timers and the
 * pending version poll, and the running flag keeps starts and stops paired.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.common.FirmwareVersionChecker;
import cn.valsaro.ninedroid.util.UiFileUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be both a SlidingMenuListener and a MainActivity, because onAttach and the
 * fragment helpers cast the activity to each.
 */
public class NinedroidDeviceFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Polling timeout (milliseconds)
	 */
	private static int pollTimeout = 3000;
	/**
	 * Time elapsed since polling started (milliseconds)
	 */
	private static int elapsedMs = 0;

	private View rootView;
	private View dashboardTab;
	private View detailTab;
	private View controlTab;
	private View settingsTab;
	private View testTab;
	private ImageView dashboardImage;
	private ImageView detailImage;
	private ImageView controlImage;
	private ImageView settingsImage;
	private ImageView testImage;
	private TextView dashboardText;
	private TextView detailText;
	private TextView controlText;
	private TextView settingsText;
	private TextView testText;
	/**
	 * Set device callbacks
	 */
	private SlidingMenuFragment.SlidingMenuListener callback;
	/**
	 * Click switch to the corresponding item displays status bar color
	 */
	private int selectedColor;
	/**
	 * Text colour for every unselected tab; selectedColor is read from resources in bindViews.
	 */
	private int normalColor = Color.GRAY;
	/**
	 * The fragment currently shown
	 */
	private Fragment currentFragment;
	/**
	 * The current selected item
	 */
	private int selectedTab = -1;
	/**
	 * Running
	 */
	private boolean running = false;

	/**
	 * Firmware version checker, rebuilt by startConnection whenever the device type differs from
	 * connectionType, the type it was built for.
	 */
	private FirmwareVersionChecker connection = null;
	private int connectionType;

	int counter = 0;

	/**
	 * Timer polling
	 */
	private Timer pollTimer;

	/**
	 * background thread
	 */
	private Thread workerThread = null;

	private final boolean ready = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SlidingMenuListener, or this cast throws
		// ClassCastException on attach.
		this.callback = (SlidingMenuFragment.SlidingMenuListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ninedroid_device, container,
				false);
		// Binding also shows the dashboard and selects tab 0, so the dashboard is the first screen
		// after each view creation.
		bindViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The connect and refresh timers are not touched here; the first run of DeviceRefreshTask
		// cancels them.
		stopAllTimers();
		this.interruptWorker();
		this.cancelPollRunnable();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every tab view uses this fragment as its listener, so the clicked view's id picks the
		// tab.
		this.onTabClicked(v.getId());
	}

	/**
	 * Device types 1 and 3 show the control tab and hide the test tab. Type 2 hides control and
	 * shows test only in test mode. Any other type keeps the current visibility. The null check
	 * skips the work before bindViews has run.
	 */
	public void refreshTabs() {
		if (controlTab != null) {
			switch (BaseApplication.getInstance().getDeviceType()) {
			case 1:
			case 3:
				testTab.setVisibility(View.GONE);
				controlTab.setVisibility(View.VISIBLE);
				break;
			case 2:
				controlTab.setVisibility(View.GONE);
				if (BaseApplication.testMode)
					testTab.setVisibility(View.VISIBLE);
				else
					testTab.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * The tabs are rebuilt for the new device type, and then the polling cycle starts again.
	 */
	public void onConnectionChanged() {
		this.refreshTabs();
		this.restartDevice();
	}

	/**
	 * Stops the heartbeat and status timers and drops the pending version poll without touching
	 * the device protocol.
	 */
	public void resetUpdates() {
		stopAllTimers();
		this.cancelPollRunnable();
	}

	/**
	 * The shared protocol is reset and stopped before the heartbeat begins; startTimers does
	 * nothing while a run is already active.
	 */
	public void restartDevice() {
		if (BaseApplication.deviceProtocol != null) {
			BaseApplication.deviceProtocol.reset();
			BaseApplication.deviceProtocol.stop();
		}
		startTimers();
	}

	/**
	 * Bottom column click, to reflect the selected
	 * 
	 * @param index
	 */
	private void selectTab(int index) {

		// The initial -1 lets the first call with 0 go through. A repeated index skips both the
		// redraw and the listener call. An index outside 0–4 that differs still reaches
		// onStateChanged, with the unchanged selection.
		if (selectedTab != index) {
			switch (index) {
			case 0:
				selectedTab = index;
				dashboardTab.setSelected(true);
				detailTab.setSelected(false);
				controlTab.setSelected(false);
				settingsTab.setSelected(false);
				testTab.setSelected(false);
				dashboardImage.setImageResource(R.drawable.dashboard_selected);
				detailImage.setImageResource(R.drawable.detail_unselected);
				controlImage.setImageResource(R.drawable.control_unselected);
				settingsImage.setImageResource(R.drawable.setting_unselected);
				testImage.setImageResource(R.drawable.test_unselected);
				testText.setTextColor(normalColor);
				dashboardText.setTextColor(selectedColor);
				detailText.setTextColor(normalColor);
				controlText.setTextColor(normalColor);
				settingsText.setTextColor(normalColor);
				break;
			case 1:
				selectedTab = index;
				dashboardTab.setSelected(false);
				detailTab.setSelected(true);
				controlTab.setSelected(false);
				settingsTab.setSelected(false);
				testTab.setSelected(false);
				dashboardImage.setImageResource(R.drawable.dashboard_unselected);
				detailImage.setImageResource(R.drawable.detail_selected);
				controlImage.setImageResource(R.drawable.control_unselected);
				settingsImage.setImageResource(R.drawable.setting_unselected);
				testImage.setImageResource(R.drawable.test_unselected);
				testText.setTextColor(normalColor);
				dashboardText.setTextColor(normalColor);
				detailText.setTextColor(selectedColor);
				controlText.setTextColor(normalColor);
				settingsText.setTextColor(normalColor);
				break;
			case 2:
				selectedTab = index;
				dashboardTab.setSelected(false);
				detailTab.setSelected(false);
				controlTab.setSelected(true);
				settingsTab.setSelected(false);
				testTab.setSelected(false);
				dashboardImage.setImageResource(R.drawable.dashboard_unselected);
				detailImage.setImageResource(R.drawable.detail_unselected);
				controlImage.setImageResource(R.drawable.control_selected);
				settingsImage.setImageResource(R.drawable.setting_unselected);
				testImage.setImageResource(R.drawable.test_unselected);
				testText.setTextColor(normalColor);
				dashboardText.setTextColor(normalColor);
				detailText.setTextColor(normalColor);
				controlText.setTextColor(selectedColor);
				settingsText.setTextColor(normalColor);
				break;
			case 3:
				selectedTab = index;
				dashboardTab.setSelected(false);
				detailTab.setSelected(false);
				controlTab.setSelected(false);
				settingsTab.setSelected(true);
				testTab.setSelected(false);
				dashboardImage.setImageResource(R.drawable.dashboard_unselected);
				detailImage.setImageResource(R.drawable.detail_unselected);
				controlImage.setImageResource(R.drawable.control_unselected);
				settingsImage.setImageResource(R.drawable.setting_selected);
				testImage.setImageResource(R.drawable.test_unselected);
				testText.setTextColor(normalColor);
				dashboardText.setTextColor(normalColor);
				detailText.setTextColor(normalColor);
				controlText.setTextColor(normalColor);
				settingsText.setTextColor(selectedColor);
				break;
			case 4:
				selectedTab = index;
				dashboardTab.setSelected(false);
				detailTab.setSelected(false);
				controlTab.setSelected(false);
				settingsTab.setSelected(false);
				testTab.setSelected(true);
				dashboardImage.setImageResource(R.drawable.dashboard_unselected);
				detailImage.setImageResource(R.drawable.detail_unselected);
				controlImage.setImageResource(R.drawable.control_unselected);
				settingsImage.setImageResource(R.drawable.setting_unselected);
				testImage.setImageResource(R.drawable.test_selected);
				testText.setTextColor(selectedColor);
				dashboardText.setTextColor(normalColor);
				detailText.setTextColor(normalColor);
				controlText.setTextColor(normalColor);
				settingsText.setTextColor(normalColor);
				break;
			}
			callback.onStateChanged(selectedTab);
		}
	}

	/**
	 * Show the fragment in the devices frame
	 * 
	 * @param fragment
	 */
	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			currentFragment = fragment;
			// Clearing MainActivity's back stack removes screens pushed over the previous tab
			// before the frame is replaced. When the fragment is detached, the new one is still
			// recorded as current, but nothing is committed.
			if (getActivity() != null) {
				((MainActivity) getActivity()).clearBackStack();
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.devices_frame, fragment).commit();
			}
		}
	}

	/**
	 * Push a fragment onto the main activity
	 * 
	 * @param fragment
	 */
	private void pushFragment(Fragment fragment) {
		// Unlike showFragment, there is no detached check here, so the fragment must be attached
		// when this is called.
		if (fragment != null) {
			((MainActivity) getActivity()).showContentFragment(fragment);
		}
	}

	/**
	 * Response to the click bottom button
	 * 
	 * @param id
	 */
	private void onTabClicked(int id) {
		// While a firmware update runs, every tab click, including the one from openSettings, only
		// shows a wait toast.
		if (BaseApplication.isUpdating()) {
			UiFileUtils.showToast(getActivity(), R.string.fw_update_wait);
			return;
		}
		switch (id) {
		case R.id.bottom_dashboard:
			showFragment(new DashboardFragment());
			selectTab(0);
			break;
		case R.id.bottom_detail:
			// Type 2 gets a device info screen; type 1 and every other type fall back to the
			// information list.
			switch (BaseApplication.getInstance().getDeviceType()) {
			case 1:
				currentFragment = new InformationListFragment();
				break;
			case 2:
				currentFragment = new DeviceInfoFragment();
				break;
			default:
				currentFragment = new InformationListFragment();
				break;
			}
			showFragment(currentFragment);
			selectTab(1);
			break;
		case R.id.bottom_control:
			showFragment(new BluetoothControlFragment());
			selectTab(2);
			break;
		case R.id.bottom_settings:
			// Type 2 uses SettingFragment3; all other types use SettingFragment2.
			switch (BaseApplication.getInstance().getDeviceType()) {
			case 1:
				currentFragment = new SettingFragment2();
				break;
			case 2:
				currentFragment = new SettingFragment3();
				break;
			default:
				currentFragment = new SettingFragment2();
				break;
			}
			showFragment(currentFragment);
			selectTab(3);
			break;
		case R.id.bottom_test:
			showFragment(new TestFragment());
			selectTab(4);
		default:
			break;
		}
	}

	/**
	 * Bind the bottom bar views
	 */
	private void bindViews() {
		// Each tab view must exist in the layout, since here and in selectTab each one is used
		// without a null check.
		dashboardTab = rootView.findViewById(R.id.bottom_dashboard);
		dashboardTab.setOnClickListener(this);
		detailTab = rootView.findViewById(R.id.bottom_detail);
		detailTab.setOnClickListener(this);
		controlTab = rootView.findViewById(R.id.bottom_control);
		controlTab.setOnClickListener(this);
		settingsTab = rootView.findViewById(R.id.bottom_settings);
		settingsTab.setOnClickListener(this);
		testTab = rootView.findViewById(R.id.bottom_test);
		testTab.setOnClickListener(this);

		dashboardImage = (ImageView) rootView.findViewById(R.id.dashboard_img);
		detailImage = (ImageView) rootView.findViewById(R.id.detail_img);
		controlImage = (ImageView) rootView.findViewById(R.id.control_img);
		settingsImage = (ImageView) rootView.findViewById(R.id.settings_img);
		testImage = (ImageView) rootView.findViewById(R.id.imgTest);

		dashboardText = (TextView) rootView.findViewById(R.id.dashboard_text);
		detailText = (TextView) rootView.findViewById(R.id.detail_text);
		controlText = (TextView) rootView.findViewById(R.id.control_text);
		settingsText = (TextView) rootView.findViewById(R.id.settings_text);
		testText = (TextView) rootView.findViewById(R.id.tvTest);
		testText.setText("测试");

		// selectTab needs selectedColor, so it is read before the first selectTab(0) below.
		selectedColor = getActivity().getResources().getColor(
				R.color.head_color);

		this.refreshTabs();

		// Display the dashboard fragment
		currentFragment = new DashboardFragment();
		showFragment(currentFragment);
		// Click on the dashboard column
		selectTab(0);
	}

	/**
	 * Initialization checker
	 */
	private void startConnection() {
		// One checker per device type, built again when another type is connected. Later calls
		// only reload if it has not loaded yet. Device types other than 1 and 2 leave the url null.
		if (connection == null || connectionType != BaseApplication.getInstance().getDeviceType()) {
			String url = null;

			switch (connectionType = BaseApplication.getInstance().getDeviceType()) {
			case 1:
				url = AppConstants.valsaroDownloadDirUrl
						+ AppConstants.versionFileName;
				break;
			case 2:
				url = AppConstants.valsaroOneDownloadDirUrl
						+ AppConstants.versionFileName;
				break;
			}
			connection = new FirmwareVersionChecker(getActivity(), url);

			connection.reload();

		} else {
			if (!connection.isLoaded()) {
				connection.reload();
			}
		}
	}

	/** The start of a timer broadcasting request */
	private void startPolling() {
		// The timer is reused if it still exists. stopPolling cancels it and nulls it, because a
		// cancelled Timer cannot be scheduled again.
		if (this.pollTimer == null) {
			this.pollTimer = new Timer();
		}

		// The version check starts here only when a network is available; HeartbeatTask retries it
		// on every tick.
		if (BaseApplication.getNetworkInfo() != null) {
			this.startConnection();
		}
		// The first heartbeat runs after 1 ms and then every 500 ms, matching the 500 that each
		// tick adds to elapsedMs.
		pollTimer.scheduleAtFixedRate(new HeartbeatTask(), 1, 500);
	}

	/** Stop the timer broadcasts request */
	private void stopPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		// An in-flight firmware version fetch is cancelled along with the heartbeat.
		if (connection != null && connection.isLoading()) {
			connection.cancelFetch();
		}
	}

	/** Start a timer to check interval */
	private void startUiTimer() {
		if (this.uiTimer == null) {
			this.uiTimer = new Timer();
		}
		// Checks the reply every 100 ms, five times per heartbeat period.
		uiTimer.scheduleAtFixedRate(new StatusCheckTask(), 1, 100);
	}

	/** Stop out of time timer check fast */
	private void stopUiTimer() {
		if (uiTimer != null) {
			uiTimer.cancel();
			uiTimer = null;
		}
	}

	private Timer uiTimer;
	private Timer connectTimer;
	private Handler handler = new Handler();

	/**
	 * Runs on the timer thread. The writes hold the protocol's lock, the same lock StatusCheckTask
	 * holds while reading, so a read never falls between the two writes.
	 */
	class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			if (BaseApplication.bleState.isConnected()
					&& BaseApplication.deviceProtocol != null) {
				synchronized (BaseApplication.deviceProtocol) {
					BaseApplication.deviceProtocol.writeCommandPair(
							(byte) 0x1a, (byte) 0x2);
					BaseApplication.deviceProtocol.writeCommandPair(
							(byte) 0x66, (byte) 0x6);
				}

				// Only ticks made while connected are counted. With pollTimeout at 3000, elapsedMs
				// reaches 4000 on the eighth counted tick, the first value above 3500, and polling
				// then stops unless a reply stopped it earlier. elapsedMs is static, so all
				// instances share it, and only startTimers resets it.
				elapsedMs += 500;
				if (elapsedMs > pollTimeout + 500) {
					stopTimers();
				}
			}
			// Retries the version checker on each tick whether or not the device is connected;
			// startConnection reloads only when the device type changed or nothing has loaded yet.
			if (BaseApplication.getNetworkInfo() != null) {
				startConnection();
			}
		}
	}

	class StatusCheckTask extends TimerTask {
		@Override
		public void run() {
			if (BaseApplication.deviceProtocol != null) {
				synchronized (BaseApplication.deviceProtocol) {
					// A reply is taken when byte 3 is 0x66 and getCount() exceeds 8. The heartbeat
					// and this timer then stop and the device timers start, all still under the
					// protocol lock.
					if (BaseApplication.deviceProtocol.readByteAt(3) == 0x66
							&& BaseApplication.deviceProtocol.getCount() > 8) {
						stopTimers();
						startDeviceTimers();
					}

				}
			}
		}
	}

	/**
	 * Has an empty body, so the connect timer that runs it has no effect on each tick.
	 */
	class IdleTask extends TimerTask {
		@Override
		public void run() {
		}
	}

	/**
	 * pollStatus re-posts this same instance, so cancelPollRunnable's removeCallbacks clears every
	 * pending copy.
	 */
	private Runnable pollRunnable = new PollCounterTask(this);

	/**
	 * Cancel the pending poll
	 */
	private void cancelPollRunnable() {
		handler.removeCallbacks(pollRunnable);
	}

	/**
	 * 循环检查连接
	 */

	final int pollStatus() {
		// Returns 0 once the checker has finished, whether or not an update is needed. Otherwise
		// it returns -1: it starts the checker if none exists and a network is present, then
		// re-posts pollRunnable to try again in 300 ms.
		if ((connection != null) && connection.isFinished()) {
			// 0xFFFF marks a version that was not read. Type 2 reads only the address version,
			// type 3 and other types read none, and the BMS version is read only while the
			// protocol reports a connection.
			int versionAddr = 0xFFFF;
			int versionUrper = 0xFFFF;
			int versionLow = 0xFFFF;
			int versionBMS = 0xFFFF;

				switch (BaseApplication.getInstance().getDeviceType()) {
				case 1:
					// The & 0xFFFF keeps the low 16 bits as a non-negative int, so a negative
					// short such as -1 becomes 65535.
					versionAddr = BaseApplication.deviceProtocol
							.readShortAt(0x1A) & 0xFFFF;
					versionUrper = BaseApplication.deviceProtocol
							.readShortAt(0x67) & 0xFFFF;
					versionLow = BaseApplication.deviceProtocol
							.readShortAt(0x66) & 0xFFFF;

					if (BaseApplication.deviceProtocol.isConnected()) {
						versionBMS = BaseApplication.deviceProtocol
								.readShortAt(0x68) & 0xFFFF;
					}
					break;
				case 2:
					// Only the low 12 bits are kept here; for example, 0x2135 gives 0x135.
					versionAddr = BaseApplication.deviceProtocol
							.readShortAt(0x1A) & 0xFFF;
					break;
				case 3:
					break;
				}

			// The post hands the update step to the package-level DeviceRefreshTask, not the inner
			// class below, and runs it on the handler's thread.
			if (connection != null
					&& connection.needsUpdate(versionAddr, versionUrper,
							versionLow, versionBMS)) {
				// At this point, you need to update;
				handler.post(new cn.valsaro.ninedroid.ui.DeviceRefreshTask(this));
			}

		} else {
			if ((connection == null)
					&& (BaseApplication.getNetworkInfo() != null)) {
				this.startConnection();
			}
			handler.postDelayed(pollRunnable, 300);
			return -1;
		}

		return 0;
	}

	/**
	 * Synchronized because timer threads call stopTimers while the UI thread may start a run.
	 * running keeps a second start from scheduling duplicate tasks on the reused timers, and
	 * elapsedMs is zeroed for the new heartbeat run.
	 */
	private synchronized void startTimers() {
		if (!running) {
			startPolling();
			startUiTimer();
			running = true;
			elapsedMs = 0;
		}
	}

	/**
	 * Stops only the heartbeat and status timers; the device timers started from StatusCheckTask
	 * are left for DeviceRefreshTask to cancel.
	 */
	private synchronized void stopTimers() {
		if (running) {
			stopPolling();
			stopUiTimer();
			running = false;
		}
	}

	private void stopAllTimers() {
		this.stopTimers();
	}

	/**
	 * Jump to automatically update fragments
	 */
	final void openSettings() {
		Fragment fragment = null;
		switch (BaseApplication.getInstance().getDeviceType()) {
		case 1:
			fragment = new FirmwareUpdateFragment();
			break;
		case 2:
			fragment = new FirmwareUpdateFragment();
			break;
		case 3:
			break;
		}

		this.onTabClicked(R.id.bottom_settings);
		this.pushFragment(fragment);
	}

	/**
	 * Background thread management tasks
	 */
	private void interruptWorker() {
		// Does nothing when no worker thread has been set or when it has already ended.
		if (workerThread != null) {
			if (workerThread.isAlive()) {
				workerThread.interrupt();
			}
		}
	}

	/**
	 * Resets and stops the shared protocol on start. deviceProtocol must be non-null here; the
	 * only caller shown, StatusCheckTask by way of startDeviceTimers, has already checked that.
	 */
	private void startConnectTimer() {
		if (this.connectTimer == null) {
			this.connectTimer = new Timer();
		}

		BaseApplication.deviceProtocol.reset();
		BaseApplication.deviceProtocol.stop();

		connectTimer.scheduleAtFixedRate(new IdleTask(), 1, 500);

	}

	private void stopConnectTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}

	private Timer statusTimer;

	private void startStatusTimer() {
		if (this.statusTimer == null) {
			this.statusTimer = new Timer();
		}
		// The first run, after 1 ms, cancels both device timers. The task therefore runs once and
		// then has the tabs refreshed on the handler's thread and checks the versions.
		statusTimer.scheduleAtFixedRate(new DeviceRefreshTask(), 1, 100);
	}

	private void stopStatusTimer() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}

	/**
	 * Started only from StatusCheckTask after the reply; nothing starts if Bluetooth has
	 * disconnected in the meantime.
	 */
	private void startDeviceTimers() {
		if (BaseApplication.bleState.isConnected()) {
			startConnectTimer();
			startStatusTimer();
		}
	}

	private void stopDeviceTimers() {
		stopConnectTimer();
		stopStatusTimer();
	}

	class DeviceRefreshTask extends TimerTask {
		@Override
		public void run() {
			// This cancels the Timer this task runs on. The rest of run still completes, because
			// Timer.cancel does not interrupt a task that is executing.
			stopDeviceTimers();
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshTabs();
				}
			});
			pollStatus();
		}
	}
}
