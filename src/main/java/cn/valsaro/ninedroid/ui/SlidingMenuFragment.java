/*
 * Runs the app's side navigation menu and owns its Bluetooth LE connection. Menu clicks mark one
 * item selected and either ask MainActivity to reveal the current content or swap in a new content
 * fragment. After the activity is created, the fragment loads stored credentials, sends a
 * version-check request and starts a background auto-login, whose result reaches BaseApplication
 * through uiHandler. initBluetooth binds BluetoothService and registers GattReceiver. Connect and
 * disconnect broadcasts then toggle the scan popup, the periodic short scans, and the heartbeat
 * and device-id polling timers that read the serial from BaseApplication.deviceProtocol.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.listener.ResultListener;
import cn.valsaro.ninedroid.service.BluetoothService;
import cn.valsaro.ninedroid.service.CheckUpdateServeice;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.RoundImageView;
import cn.valsaro.ninedroid.view.SearchView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every menu item and the avatar, and as a ResultListener so
 * the version-check callback can report back to it.
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener, ResultListener{

	private final String TAG = "SlidingMenuFragment";
	private View rootView;
	private View deviceItem, rankItem, communityItem,moreItem;
	private ImageView deviceIcon, rankIcon, communityIcon,moreIcon;
	private TextView deviceLabel, rankLabel, communityLabel,moreLabel;
	private RoundImageView avatarView;
	private TextView loginText;
	/**
	 * Filled by readVersionCode just before the version-check request is sent; it stays 0 if the
	 * package lookup fails.
	 */
	int versionCode = 0;
	/**
	 * Stays empty until loadPreferences sets it, which is why onActivityCreated calls
	 * loadPreferences before refreshData.
	 */
	private String serverUrl = "";
	private Fragment currentFragment;
	private HttpUtils requestClient;
	/**
	 * Index of the open menu tab: 0 device, 1 rank, 2 community, 3 more. A tap on the tab already
	 * open only reveals the content pane instead of building a new fragment.
	 */
	private int selectedTab = 0;
	/**
	 * Cached copy of the stored login flag, refreshed in refreshLoginState. The avatar click uses
	 * it to choose between the user-info screen and the login screen.
	 */
	private boolean	loggedIn = false;
	/**
	 * Read once in loadPreferences; LoginTask sends them without reading the preferences again.
	 */
	private String userName, password;
	private SharedPreferences userPrefs;
	/**
	 * Created once in loadPreferences and reused by login() to commit the uid and avatar returned
	 * by the server.
	 */
	private SharedPreferences.Editor userPrefsEditor;

	/**
	 * Guards the unbind of deviceConnection in onDestroy, so unbindService is called only when
	 * this flag says the update service is bound.
	 */
	boolean serviceBound = false;
	boolean resumed = false;
	/**
	 * Connection to CheckUpdateServeice, bound from the update dialog. It keeps the returned
	 * binder in updateInfo, and a disconnect leaves that field unchanged.
	 */
	ServiceConnection deviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			updateInfo = (CheckUpdateServeice.UpdateBinder) service;
		}
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	CheckUpdateServeice.UpdateBinder updateInfo;

	/**
	 * Callbacks the host activity must implement. onAttach casts the activity to this type, so an
	 * activity without it fails with ClassCastException.
	 */
	public interface SlidingMenuListener {
		void onDeviceNameChanged(String name);
		void onStateChanged(int type);
		void onDisconnected();
	}
	@Override
	public void onResult(Object obj) {
		if ("finish".equals(obj)) {
		}
	}	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (SlidingMenuListener) activity;
	}

	private SlidingMenuListener callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must be bound before listeners are set, and the root view must exist before
		// initBluetooth, because the scan popup is later anchored to rootView.
		rootView = inflater.inflate(R.layout.fragment_left_slide, container, false);
		bindViews();
		setClickListeners();
		initBluetooth();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Unbinds the service, unregisters the receiver and cancels every timer, so no broadcast
		// or timer task touches this view hierarchy after it is gone.
		super.onDestroyView();
		releaseBluetooth();
		stopScanTimer();
		stopPollTimers();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadPreferences creates requestClient and sets serverUrl and userPrefs; refreshData and
		// autoLogin rely on all three.
		loadPreferences();
		refreshData();
		// The LE scan and GATT APIs used below need API 18, so older systems get a warning that
		// can be closed only with its button.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			showSdkWarning();
		}
	}

	private void showSdkWarning() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.waring)
				.setMessage(R.string.android_sdk_waring)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * With no network this shows one toast and skips both the version check and the auto-login;
	 * nothing retries them later in this fragment.
	 */
	private void refreshData() {
		if (!NetUtils.isNetworkAvailable(getActivity())) {
			UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
			return;
		}
		readVersionCode();
		// VersionCheckCallback2 receives the response with this fragment as its listener, and
		// compares against versionCode read on the line above.
		requestClient.send(HttpRequest.HttpMethod.GET, serverUrl, new VersionCheckCallback2(this));
		autoLogin();
	}

	/**
	 * The Download button starts and then binds CheckUpdateServeice. Starting it first keeps it
	 * running even after the binding is released.
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.nb_check_new)
				.setMessage(R.string.nb_isdownlod)
				.setPositiveButton(R.string.nb_downlod,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getActivity(),
										CheckUpdateServeice.class);
								getActivity().startService(intent);
								getActivity().bindService(intent,
										deviceConnection,
										Context.BIND_AUTO_CREATE);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private void readVersionCode() {
		PackageManager manager = getActivity().getPackageManager();
		try {
			versionCode = manager.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {
		deviceItem.setOnClickListener(this);
		rankItem.setOnClickListener(this);
		communityItem.setOnClickListener(this);
		moreItem.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	/**
	 * Besides reading preferences, this creates the HTTP client and sets the version URL. If the
	 * fragment is detached, the credentials stay null and userPrefs stays unset.
	 */
	private void loadPreferences() {
		requestClient = new HttpUtils();
		serverUrl = AppConstants.versionCodeUrl;
		if (getActivity()!= null){
			userPrefs = getActivity().getSharedPreferences(AppConstants.userInfoKey, Context.MODE_PRIVATE);
			userPrefsEditor = userPrefs.edit();
			if(userPrefs!=null){
				userName = userPrefs.getString(AppConstants.usernameKey, null);
				password = userPrefs.getString(AppConstants.passwordKey, null);
				loggedIn = userPrefs.getBoolean(AppConstants.userLoginStatusKey, false);
			}
		}

		
		// Every load starts on the device tab, matching the device item being the default content.
		selectedTab = 0;
	}

	private void bindViews() {
		TextView tv = (TextView) rootView.findViewById(R.id.tvDebugTip);
		tv.setText("该版本仅供内测人员使用");
		// The tip line is shown only when BaseApplication runs in debug mode.
		if(BaseApplication.debugMode) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		// Sets the background by device type and skin. applyThemeColors at the end of this method
		// then resets it by skin alone.
		applyDayNightBackground();
		avatarView = (RoundImageView) rootView.findViewById(R.id.imgvLogin);
		loginText = (TextView) rootView.findViewById(R.id.tvLogin);
		deviceItem = rootView.findViewById(R.id.item_device);
		rankItem = rootView.findViewById(R.id.item_rank);
		communityItem = rootView.findViewById(R.id.item_community);
		moreItem = rootView.findViewById(R.id.item_more);
		deviceIcon = (ImageView) rootView.findViewById(R.id.imgSlideLeftDevice);
		rankIcon = (ImageView) rootView.findViewById(R.id.imgSlideLeftRank);
		communityIcon = (ImageView) rootView.findViewById(R.id.imgSlideLeftCommunity);
		moreIcon = (ImageView) rootView.findViewById(R.id.imgSlideLeftMore);
		deviceLabel = (TextView) rootView.findViewById(R.id.tvSlideLeftDevice);
		rankLabel = (TextView) rootView.findViewById(R.id.tvSlideLeftRank);
		communityLabel = (TextView) rootView.findViewById(R.id.tvSlideLeftCommunity);
		moreLabel = (TextView) rootView.findViewById(R.id.tvSlideLeftMore);
		// The community tab stays visible only when the locale language ends with "zh"; every
		// other language hides it.
		if(!isChineseLocale())
			communityItem.setVisibility(View.GONE);
       
		deviceItem.setBackgroundColor(getResources().getColor(R.color.slide_menu_item));
		rankItem.setBackgroundColor(getResources().getColor(R.color.slide_menu_item));
		communityItem.setBackgroundColor(getResources().getColor(R.color.slide_menu_item));
		moreItem.setBackgroundColor(getResources().getColor(R.color.slide_menu_item));

		applyThemeColors();
	}
	
	private boolean isChineseLocale(){
		 return getResources().getConfiguration().locale.getLanguage().endsWith("zh");
	}
	
	@Override
	public void onClick(View v) {
		// Cleared on every click; it is set again only when a new tab fragment is built.
		currentFragment = null; 
		switch (v.getId()) {
		case R.id.imgvLogin:
			// Both the login screen and the user-info screen need the network, so the avatar does
			// nothing offline beyond a toast.
			if (!NetUtils.isNetworkAvailable(getActivity())) {
				UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
				return;
			}
			if (loggedIn)
				((MainActivity) getActivity()).openUserInfo();
			else
				((MainActivity) getActivity()).openLogin();
			break;
		case R.id.item_device:
			
			deviceItem.setSelected(true);
			rankItem.setSelected(false);
			communityItem.setSelected(false);
			moreItem.setSelected(false);
			
			// Same-tab tap: showContent reveals the pane already holding this tab. Otherwise a
			// fresh NinedroidDeviceFragment replaces whatever is shown.
			if (selectedTab == 0) {
				refreshLeftMenu();
			} else {
				selectedTab = 0;
				currentFragment = new NinedroidDeviceFragment();
				switchFragment(currentFragment);
			}
			break;
		case R.id.item_rank:
			deviceItem.setSelected(false);
			rankItem.setSelected(true);
			communityItem.setSelected(false);
			moreItem.setSelected(false);
			if (selectedTab == 1) {
				refreshLeftMenu();
			} else {
				currentFragment = new RankFragment();
				selectedTab = 1;
				switchFragment(currentFragment);
			}
			break;
		case R.id.item_community:
			deviceItem.setSelected(false);
			rankItem.setSelected(false);
			communityItem.setSelected(true);
			moreItem.setSelected(false);
			if (selectedTab == 2) {
				refreshLeftMenu();
			} else {
				currentFragment =new ForumFragment();
				selectedTab = 2;
				switchFragment(currentFragment);
			}
			break;
		case R.id.item_more:
			deviceItem.setSelected(false);
			rankItem.setSelected(false);
			communityItem.setSelected(false);
			moreItem.setSelected(true);
			if (selectedTab == 3) {
				refreshLeftMenu();
			} else {
				currentFragment = new SettingFragment();
				selectedTab = 3;
				switchFragment(currentFragment);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The null check skips the call when the fragment is detached; otherwise the host is assumed
	 * to be MainActivity.
	 */
	private void refreshLeftMenu() {
		if(getActivity() != null)
			((MainActivity)getActivity()).showContent();
	}
	

	private void switchFragment(Fragment f) {
		if(getActivity() != null)
			((MainActivity)getActivity()).switchContent(f);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading on each resume picks up a login or logout made in another screen while this
		// one was paused.
		refreshLoginState();

	}

	@Override
	public void onStop() {
		super.onStop();
		resumed = false;
		System.out.println(" notification  onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only unbinds the update service when the flag is set; otherwise unbindService would
		// throw for a connection that was never bound.
		if (serviceBound) {
			System.out.println(" onDestroy   unbindservice");
			getActivity().unbindService(deviceConnection);
		}
	}

	/**
	 * Does nothing offline or before views and preferences exist. When logged in, it shows the
	 * nickname, else the username, else leaves the text, and loads the avatar from a URL built
	 * from the prefix, uid and size suffix.
	 */
	private void refreshLoginState() {
		if(!NetUtils.isNetworkAvailable(getActivity()))
			return;
		if(userPrefs != null && loginText != null && avatarView != null) { 
			loggedIn = userPrefs.getBoolean(AppConstants.userLoginStatusKey, false);
			if (loggedIn) {
				BaseApplication.setLoggedIn(true);
				String username = userPrefs.getString(AppConstants.usernameKey, null);
				String nickName = userPrefs.getString(AppConstants.nickNameKey, null);
				if (nickName != null)
					loginText.setText(nickName);
				else if (username != null)
					loginText.setText(username);

				String uid = userPrefs.getString(AppConstants.uidKey, null);
				String avatarUri = AppConstants.avatarUrlPrefix
						+ uid + AppConstants.avatarSizeSuffix;
				if (avatarUri != null)
					new AvatarLoadTask().execute(avatarUri);				
			} else {
				// The logged-out state restores the placeholder head image and the not-logged-in
				// text.
				avatarView.setImageResource(R.drawable.img_login_head_dark);
				loginText.setText(R.string.info_no_login);
			}
			
		}
	}

	/**
	 * Downloads the avatar on a background thread and sets it on the UI thread. A failed download
	 * passes null, which clears the image.
	 */
	private class AvatarLoadTask extends AsyncTask<String, Void, Drawable> {
		@Override
		protected Drawable doInBackground(String... urls) {
			return loadAvatarDrawable(urls);
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			setAvatar(drawable);
		}

		protected Drawable loadAvatarDrawable(String... urls) {
			return loadAvatar(urls[0]);
		}
		
		protected void setAvatar(Drawable drawable) {
			if (avatarView != null)
				avatarView.setImageDrawable(drawable);
		} 
	}
	/**
	 * Opens the URL and decodes the stream as a Drawable. An IOException is logged and null is
	 * returned, as is a stream that cannot be decoded.
	 */
	private Drawable loadAvatar(String avatarUrl) {
		Drawable drawable = null;
		try {
			URL url = new URL(avatarUrl);
			InputStream is = url.openStream();
			drawable = Drawable.createFromStream(is, "image.jpg");
			is.close();
		} catch (IOException exception) {
			Log.e(TAG, exception.getMessage());
		}
		if (drawable == null)
			Log.e(TAG, "null drawable");
		 
		return drawable;
	}

	/**
	 * Starts a login only when the stored flag says the user was logged in and no LoginTask is
	 * running. The loginTask check keeps two logins from running at once.
	 */
	public void autoLogin() {
		if (!NetUtils.isNetworkAvailable(getActivity())) {
			UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
			return;
		}
		if(userPrefs != null) {
			boolean hasLoggedIn = userPrefs.getBoolean(AppConstants.userLoginStatusKey, false);
			if (hasLoggedIn && loginTask == null) {
				loginTask = new LoginTask();
				loginTask.execute((Void)null);
			}
		}
	}

	private LoginTask loginTask = null;

	public class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return doLogin(params);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			onLoginResult(success);
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference lets a later autoLogin start a new task after a cancel.
			loginTask = null;
		}

		protected Boolean doLogin(Void... params) {
			// Without both stored credentials, the task reports failure without touching the
			// network.
			return userName != null && password != null ? login(userName, password) : false;
		}

		protected void onLoginResult(Boolean success) {
			// Cleared before the refresh so the next autoLogin can run. Only a success refreshes
			// the header; a failure leaves it as it was.
			loginTask = null;

			if (success) {
				refreshLoginState();
			}
		}
	}

	/**
	 * Written by login() on the worker thread before message 1 is sent; the handler then reads it
	 * on the UI thread to set the global login flag.
	 */
	int loginResultCode = 0;
	
	@SuppressWarnings("deprecation")
	public boolean login(String username, String password) {
		boolean isLoginSucess = false;
		HttpClient httpClient = new DefaultHttpClient();
		String serverUrl = AppConstants.loginUrl;
		HttpPost httpPost = new HttpPost(serverUrl);
		try {
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			pairList.add(new BasicNameValuePair("username", username));
			pairList.add(new BasicNameValuePair("password", password));
			httpPost.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(NetUtils.stripBom(json));
				loginResultCode = obj.optInt("code");
				// Sent for every 200 response, so the global login flag tracks the code even when
				// login fails.
				uiHandler.sendEmptyMessage(1);
				// code 4 is a successful login
				if (loginResultCode == 4) {
					// The "data" field holds a JSON string, so it is parsed a second time to reach
					// uid and avatar.
					obj = new JSONObject(obj.optString("data"));
					if (userPrefsEditor != null) {
						userPrefsEditor.putString(AppConstants.uidKey,obj.optString("uid"));
						userPrefsEditor.putString(AppConstants.avatarKey, obj.optString("avatar"));
						userPrefsEditor.commit();
						isLoginSucess = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return isLoginSucess;
	}

	BluetoothService bluetoothService;
	BluetoothAdapter bluetoothAdapter;
	BluetoothDevice connectedDevice;
	PopupWindow searchPopup;
	private GattReceiver gattReceiver;
	private RelativeLayout devicesLayout;
	private View popupContentView;
	private Drawable deviceDrawable;
	private SearchView searchAnimView;
	private DisplayMetrics screenMetrics;
	private Point searchCenter;
	private int deviceIconWidth;
	private int deviceIconHeight;
	/**
	 * Top-left positions of device icons in the current popup, used to avoid overlaps; startScan
	 * clears them for each new scan.
	 */
	private List<Point> placedPoints;
	/**
	 * Holds the address of the last connected device under "key_address", written on each GATT
	 * connect.
	 */
	SharedPreferences bleConfigPrefs;
	private SharedPreferences.Editor bleConfigEditor;
	/**
	 * Without the BLE feature or an adapter this returns early, so the service is not bound, the
	 * receiver is not registered and the popup is not built. Otherwise it may ask to enable
	 * Bluetooth and continues the setup without waiting for the answer.
	 */
	private void initBluetooth() {
		if (!hasBleFeature()) {
			UiFileUtils.showToast(getActivity(), R.string.ble_not_supported);
			BaseApplication.bleState.setBleSupported(false);
			return;
		} else 
			BaseApplication.bleState.setBleSupported(true);
		
		bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(
				Context.BLUETOOTH_SERVICE)).getAdapter();
		if (bluetoothAdapter == null) {
			UiFileUtils.showToast(getActivity(), R.string.error_bluetooth_not_supported);
			return;
		}
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}

		Intent serviceIntent = new Intent(getActivity(),
				BluetoothService.class);
		getActivity().bindService(serviceIntent, bluetoothConnection, Context.BIND_AUTO_CREATE);
		// Set right after the bind request rather than in the connection callback, so
		// releaseBluetooth unbinds even if the service never connected.
		bleServiceBound = true;
		gattReceiver = new GattReceiver();
		getActivity().registerReceiver(gattReceiver,
				createGattIntentFilter());

		// The popup content is inflated once here and reused by every scan popup.
		popupContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_search_devices, null);

		devicesLayout = (RelativeLayout) popupContentView
				.findViewById(R.id.devicesLayout);

		searchAnimView = (SearchView) popupContentView
				.findViewById(R.id.searchView);

		searchCenter = searchAnimView.getCenter();

		deviceDrawable = getActivity().getResources().getDrawable(
				R.drawable.devices);
		// The icon size is converted with pxToDp. For example, a 96 px wide drawable at density
		// 2.0 gives 48, used both as the drawable bounds and as the overlap box.
		deviceIconWidth = pxToDp(deviceDrawable.getMinimumWidth());
		deviceIconHeight = pxToDp(deviceDrawable.getMinimumHeight());
		screenMetrics = new DisplayMetrics();
		deviceDrawable.setBounds(0, 0, deviceIconWidth, deviceIconHeight);

		placedPoints = new ArrayList<Point>();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(screenMetrics);

		bleConfigPrefs = getActivity().getSharedPreferences("ble_config", Context.MODE_PRIVATE);
		bleConfigEditor = bleConfigPrefs.edit();
		// Callback for the periodic 3-second scans. Results are posted to uiHandler so
		// foundDevices and the icon views change only on the main thread.
		deviceScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					byte[] scanRecord) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skips devices already listed, unnamed devices and weak signals, so an
						// rssi of -90 is dropped and -80 is kept. foundDevices is null until the
						// first startScan, so earlier results are ignored.
						if (foundDevices == null || foundDevices.contains(device) || device == null
								|| device.getName() == null || rssi < -85)
							return;

						foundDevices.add(device);
						addDeviceView(device, rssi);
					}
				});
			}
		};
	}

	/**
	 * Undoes initBluetooth: unbinds the service, unregisters the receiver and closes the service's
	 * connection.
	 */
	private void releaseBluetooth() {
		if (bleServiceBound) {
			getActivity().unbindService(bluetoothConnection);
			bleServiceBound = false;
		}
		if (gattReceiver != null)
			getActivity().unregisterReceiver(gattReceiver);
		
		if(bluetoothService != null) {
			bluetoothService.close();
			bluetoothService = null;
		}
	}
	
	private boolean hasBleFeature() {
		return getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private boolean bleServiceBound = false;
	/**
	 * Holds the BluetoothService instance while bound. Code that uses bluetoothService must allow
	 * for it being null before the connection completes.
	 */
	ServiceConnection bluetoothConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			bluetoothService = ((BluetoothService.BLEBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			bluetoothService = null;
		}
	};
	
	private void updateDeviceFragment(boolean success) {
		// Reads the fragment actually shown in content_frame rather than the one this menu last
		// created.
		currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A screen pushed above the device tabs (the firmware page) is not told.
		if (selectedTab == 0 && currentFragment instanceof NinedroidDeviceFragment) {
			if(success)
				((NinedroidDeviceFragment) currentFragment).onConnectionChanged();
			else
				((NinedroidDeviceFragment) currentFragment).resetUpdates();
		}
	}
	
	
	/**
	 * Listens for the service's GATT actions, UUID results and the app broadcast that opens the
	 * search popup.
	 */
	private IntentFilter createGattIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTED");
		intentFilter.addAction("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("cn.valsaro.ninedroid.services.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(BluetoothDevice.ACTION_UUID);
		intentFilter.addAction("android.ninedroid.START_SEARCH_BLE");
		return intentFilter;
	}
	
	/**
	 * Dispatches on the broadcast action and runs on the main thread, so it can change views and
	 * the popup directly.
	 */
	class GattReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("cn.valsaro.ninedroid.services.ACTION_GATT_CONNECTED".equals(action)) {
				if(BaseApplication.bleState.isBleSupported()){
					// Keeps an already known device; otherwise asks the service which device it
					// connected to.
					if(connectedDevice == null && bluetoothService != null)
						connectedDevice = bluetoothService.getConnectedDevice();
					dismissPopup();
					if(connectedDevice != null) {
						BaseApplication.getInstance().setDeviceName(connectedDevice.getName());
						BaseApplication.bleState.setConnected(true);
						// Connecting starts the heartbeat and id-reading timers, refreshes the
						// background for the device type, notifies the device tab and the host,
						// and stores the address.
						startPollTimers();
						
						applyDayNightBackground();
						updateDeviceFragment(true);
						callback.onDeviceNameChanged(connectedDevice.getName());
						if(bleConfigEditor != null){
							bleConfigEditor
							.putString("key_address", connectedDevice.getAddress());
							bleConfigEditor.commit();
						}
					}
				}
				// The periodic scan stops on every connected broadcast, even when BLE is
				// unsupported or no device could be found.
				stopScanTimer();
			} else if ("cn.valsaro.ninedroid.services.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Locks deviceProtocol so the reset and the cleared global state are not
				// interleaved with other code synchronising on the same object.
				synchronized (BaseApplication.deviceProtocol) {
					stopPollTimers();
					BaseApplication.bleState.setConnected(false);
					BaseApplication.deviceProtocol.reset();
					BaseApplication.setSerialNumber(null);
					BaseApplication.setState(0);
				}
				connectedDevice = null;
				updateDeviceFragment(false);
				callback.onDisconnected();
				UiFileUtils.showToast(getActivity(), R.string.conn_waring);
				// Background scanning resumes only when the popup is closed; closing the popup
				// restarts it instead.
				if(!isPopupShowing())
					startScanTimer();
			} else if ("cn.valsaro.ninedroid.services.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
			} else if ("cn.valsaro.ninedroid.services.ACTION_DATA_AVAILABLE".equals(action)) {

				// Bytes are fed into deviceProtocol one at a time, in arrival order.
				byte[] received = intent.getByteArrayExtra(
						"cn.valsaro.ninedroid.services.EXTRA_DATA");
				if (received != null) {
					for (byte b : received)
						BaseApplication.deviceProtocol.writeByte(b);
				}
			} else if ("android.ninedroid.START_SEARCH_BLE".equals(action)) {
				// An explicit search replaces the periodic scan with the full scan and popup.
				stopScanTimer();
				startScan();
			} 
		}
	}

	BluetoothAdapter.LeScanCallback scanCallback;

	/**
	 * Clears old icons and placements, then stops any previous scan and disconnects the current
	 * device. It builds scanCallback once, runs a 20-second scan and shows the popup, which
	 * appears even when BLE is unsupported.
	 */
	private void startScan() {
		if (foundDevices == null)
			foundDevices = new ArrayList<BluetoothDevice>();
		devicesLayout.removeViews(0, devicesLayout.getChildCount());
		clearPlacedPoints();

		if (BaseApplication.bleState.isBleSupported()) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
			stopLeScan();
			bluetoothService.disconnect();
			if (scanCallback == null) {
				scanCallback = new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(final BluetoothDevice device, final int rssi,
							byte[] scanRecord) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (foundDevices.contains(device) || device == null
										|| device.getName() == null || rssi < -85)
									return;

								foundDevices.add(device);
								addDeviceView(device, rssi);
							}
						});
					}
				};
			}

			foundDevices.clear();
			startLeScanDelayed();
		}
		showScanPopup();
	}

	@SuppressWarnings("deprecation")
	private void showScanPopup() {
		dismissPopup();

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		searchPopup = new PopupWindow(getActivity());
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setWidth(metrics.widthPixels);
		searchPopup.setHeight(metrics.heightPixels - dpToPx(68));
		searchPopup.setFocusable(true);
		searchPopup.setTouchable(true);
		searchPopup.setOutsideTouchable(false);
		popupContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				startScanTimer();
			}
		});
		searchPopup.setContentView(popupContentView);
		searchPopup.showAtLocation(rootView, Gravity.TOP
				| Gravity.LEFT, 0, dpToPx(68));
	}

	private boolean isPopupShowing() {
		if (searchPopup != null && searchPopup.isShowing())
			return true;
		return false;
	}

	/**
	 * Clears searchPopup only when it was showing; a popup that is already gone keeps its
	 * reference.
	 */
	final void dismissPopup() {
		if (isPopupShowing()) {
			searchPopup.dismiss();
			searchPopup = null;
		}
	}

	@SuppressWarnings("deprecation")
	void addDeviceView(BluetoothDevice device, int rssi) {
		if (devicesLayout == null || deviceDrawable == null || searchCenter == null)
			return;
		TextView deviceView = new TextView(popupContentView.getContext());
		deviceView.setCompoundDrawables(null, deviceDrawable, null, null);
		deviceView.setTextSize(9);
		deviceView.setGravity(Gravity.CENTER);
		deviceView.setText(device.getName());

		deviceView.setTag(device);
		deviceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap closes the popup, asks the service to connect by the stored address,
				// restarts the periodic scan and stops its current short scan.
				dismissPopup();
				BluetoothDevice device = (BluetoothDevice) v.getTag();
				bluetoothService.connect(device.getAddress());
				startScanTimer();
				
				bluetoothAdapter.stopLeScan(deviceScanCallback);
			}

		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Point dPoint = findFreePoint(rssi);
		params.leftMargin = dPoint.x;
		params.topMargin = dPoint.y;
		devicesLayout.addView(deviceView, params);
	}

	// Places the icon on a random angle around the search center; weaker signals land farther out
	private Point randomPoint(int rssi) {
		// The distance from the center grows with the signal loss. With a width of 1080, a minimum
		// width of 96 and rssi -60: (1080-96)*60/100 = 590. Multiplying before dividing keeps
		// integer truncation small.
		int minMargin = deviceDrawable.getMinimumWidth();
		int searchMargin = (screenMetrics.widthPixels - minMargin) * Math.abs(rssi) / 100;
		double angle = Math.random() * 2 * Math.PI;

		Point point = new Point();
		// Half the icon width is subtracted so the icon is centred on the chosen point. The y
		// offset also uses the width.
		point.x = searchCenter.x + (int) (Math.cos(angle) * searchMargin)
				- pxToDp(deviceDrawable.getMinimumWidth()) / 2;
		point.y = searchCenter.y + (int) (Math.sin(angle) * searchMargin)
				- pxToDp(deviceDrawable.getMinimumWidth()) / 2;
		return point;
	}

	List<BluetoothDevice> foundDevices;

	// Moves right, then down row by row, and wraps to the top-left once until no placed icon overlaps
	private Point findFreePoint(int rssi) {
		Point point = randomPoint(rssi);

		// Upper bounds for the top-left corner so a moved icon stays on screen.
		int maxPosX = screenMetrics.widthPixels - deviceIconWidth;
		int maxPoxY = screenMetrics.heightPixels - deviceIconHeight;
		int step = 10;
		boolean partialGo = false;
		// Stops at the first free spot, or gives up after one wrap to the top-left. A point that
		// still overlaps is recorded and used anyway.
		while (overlapsPlaced(point)) {
			if (point.x + step < maxPosX) {
				point.x += step;
			} else if (point.y + step < maxPoxY) {
				point.x = 0;
				point.y += step;
			} else if (!partialGo) {
				point.x = 0;
				point.y = 0;
				partialGo = true;
			} else
				break;
		}
		placedPoints.add(point);

		return point;
	}

	/**
	 * Two icons overlap when both their horizontal and vertical distances are less than one icon
	 * size, for example 30 px apart on each axis with a 48 px icon.
	 */
	private boolean overlapsPlaced(Point point) {
		boolean overlaps = false;
		Point placedPoint;
		for (int i = 0; i < placedPoints.size(); i++) {
			placedPoint = placedPoints.get(i);
			if (Math.abs(placedPoint.x - point.x) < (deviceIconWidth)
					&& Math.abs(placedPoint.y - point.y) < (deviceIconHeight)) {
				overlaps = true;
				break;
			}

		}
		return overlaps;
	}

	private void clearPlacedPoints() {
		placedPoints.clear();
	}

	/**
	 * The stop is queued before the scan starts, so every full scan ends 20 seconds later even if
	 * nothing else stops it.
	 */
	private void startLeScanDelayed() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter.stopLeScan(scanCallback);
			}
		}, 20000);
		bluetoothAdapter.startLeScan(scanCallback);
	}

	private void stopLeScan() {
		bluetoothAdapter.stopLeScan(scanCallback);
	}

	BluetoothAdapter.LeScanCallback deviceScanCallback;

	/**
	 * Runs from the timer thread; the 3-second stop is posted to the main thread through
	 * uiHandler.
	 */
	private void startSecondScan() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bluetoothAdapter.stopLeScan(deviceScanCallback);
			}
		}, 3000);
		bluetoothAdapter.startLeScan(deviceScanCallback);
	}

	private void stopSecondScan() {
		bluetoothAdapter.stopLeScan(deviceScanCallback);
	}

	/**
	 * The scanning flag makes repeated calls no-ops. The first short scan starts after 100 ms and
	 * then one starts every 8 s, each lasting 3 s.
	 */
	final void startScanTimer() {
		if (!scanning) {
			if (scanTimer == null) {
				scanTimer = new Timer();
			}
			scanning = true;
			scanTimer.scheduleAtFixedRate(new ScanTask(), 100, 8000);
		}
	}

	/**
	 * A cancelled Timer cannot be reused, so it is dropped and the next start creates a new one.
	 * Any short scan still running is stopped too.
	 */
	final void stopScanTimer() {
		if (scanning) {
			scanning = false;
			if (scanTimer != null) {
				scanTimer.cancel();
				scanTimer = null;
				stopSecondScan();
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It handles message 1, the
	 * login result, and also runs the scan and stop runnables.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Boolean success = loginResultCode == 4;
				BaseApplication.setLoggedIn(success);
				break;
			default:
				break;
			}
			return true;
		}
	});

	private Timer pollTimer = null, statusTimer = null, scanTimer;
	private boolean scanning = false;

	class ScanTask extends TimerTask {
		@Override
		public void run() {
			if (bluetoothService != null)
				startSecondScan();
		}
	}

	/**
	 * Synchronised and null-checked, so repeated connect broadcasts never start duplicate timers.
	 * The heartbeat runs every 500 ms; the id read starts at 50 ms and runs every 100 ms.
	 */
	private synchronized void startPollTimers() {
		if (pollTimer == null) {
			pollTimer = new Timer();
			pollTimer.scheduleAtFixedRate(new HeartbeatTask(), 1, 500);
		}
		if (statusTimer == null) {
			statusTimer = new Timer();
			statusTimer.scheduleAtFixedRate(new DeviceIdReadTask(), 50, 100);
		}

	}

	private synchronized void stopPollTimers() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
	}

	// Requests the 14 bytes from register 0x10 that DeviceIdReadTask assembles into the id
	class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			// Sends a request only while connected, so a timer left over from a disconnect sends
			// nothing.
			if (BaseApplication.bleState.isConnected()) {
				BaseApplication.deviceProtocol.writeCommandPair((byte) 0x10, (byte) 0x0e);
			}
		}
	}

	/**
	 * Reads seven 16-bit values at 0x10 to 0x16 and splits each into two chars, giving 14
	 * characters. Polling continues until they form a valid id, then both timers stop and the
	 * serial is published.
	 */
	class DeviceIdReadTask extends TimerTask {
		@Override
		public void run() {
			String deviceId = "";
			for (int i = 0; i < 7; i++) {
				short[] values = ByteConverter.splitShort(BaseApplication.deviceProtocol
						.readShortAt(0x10 + i));
				deviceId += (char) values[0];
				deviceId += (char) values[1];
			}

			if (isValidId14(deviceId)) {
				stopPollTimers();
				BaseApplication.setSerialNumber(deviceId);
			}
		}
	}

	/**
	 * Only a string of exactly 14 letters or digits counts, so partly filled or zero-filled
	 * registers keep the poll running.
	 */
	private boolean isValidId14(String deviceId) {
		if (deviceId == null || deviceId.length() != 14)
			return false;
		return isAlphanumeric(deviceId);
	}

	public boolean isAlphanumeric(String str) {
		// The pattern also accepts an empty string; isValidId14 rules that out by checking the
		// length first.
		String regex = "[a-zA-Z0-9]*";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(str).matches();
	}

	/**
	 * Rounds to the nearest pixel. For example, 68 dp at density 2.75 is 187 + 0.5 = 187.5, which
	 * truncates to 187.
	 */
	private int dpToPx(float dpValue) {
		float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The reverse of dpToPx, rounded the same way: 96 px at density 2.0 gives 48.
	 */
	private int pxToDp(float pxValue) {
		float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Device type 2 gets the "one" backgrounds and every other type the "nine" ones. A skin other
	 * than 0 or 1 leaves the background unchanged, and nothing happens before the view exists.
	 */
	public void applyDayNightBackground(){
		if(this.rootView != null){
			switch (BaseApplication.getInstance().getDeviceType()) {
				case 2:
					switch(BaseApplication.getInstance().getSkin()){
						case 0:
							this.rootView.setBackgroundResource(R.drawable.bg_day_one);
							break;
						case 1:
							this.rootView.setBackgroundResource(R.drawable.bg_night_one);
							break;
					}
					break;
					
				default:
					switch(BaseApplication.getInstance().getSkin()){
						case 0:
							this.rootView.setBackgroundResource(R.drawable.bg_day_nine);
							break;
						case 1:
							this.rootView.setBackgroundResource(R.drawable.bg_night_nine);
							break;
					}
					break;
				
			}
		}
	}

	/**
	 * Needs every view from bindViews. Skin 0 uses dark text and day icons, skin 1 uses white text
	 * and night icons, and any other value changes nothing.
	 */
	public void applyThemeColors() {
		switch(BaseApplication.getInstance().getSkin()){
		case 0:
			rootView.setBackgroundResource(R.drawable.bg_day_nine);
			deviceIcon.setImageResource(R.drawable.item_device);
			rankIcon.setImageResource(R.drawable.item_rank);
			communityIcon.setImageResource(R.drawable.item_community);
			moreIcon.setImageResource(R.drawable.item_more);
			deviceLabel.setTextColor(getResources().getColor(R.color.bottom_color));
			rankLabel.setTextColor(getResources().getColor(R.color.bottom_color));
			communityLabel.setTextColor(getResources().getColor(R.color.bottom_color));
			moreLabel.setTextColor(getResources().getColor(R.color.bottom_color));
			loginText.setTextColor(getResources().getColor(R.color.bottom_color));
			break;
		case 1:
			rootView.setBackgroundResource(R.drawable.bg_night_nine);
			deviceIcon.setImageResource(R.drawable.item_device_night);
			rankIcon.setImageResource(R.drawable.item_rank_night);
			communityIcon.setImageResource(R.drawable.item_community_night);
			moreIcon.setImageResource(R.drawable.item_more_night);
			deviceLabel.setTextColor(getResources().getColor(R.color.white));
			rankLabel.setTextColor(getResources().getColor(R.color.white));
			communityLabel.setTextColor(getResources().getColor(R.color.white));
			moreLabel.setTextColor(getResources().getColor(R.color.white));
			loginText.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

}
