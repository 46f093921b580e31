/*
 * Holds process-wide state in static fields and in the one Application instance, which onCreate
 * stores so that static methods can reach its preferences, device info and system services. A BLE
 * name sets the device type and replaces the shared protocol, the serial number is copied into the
 * device info, and the login, firmware-update and share flags gate the screens. Day/night skin and
 * shake sharing persist in the "isChange" preferences file. Static methods that touch the instance
 * need onCreate to have run, which Android does before any activity or service starts.
 */
package cn.valsaro.ninedroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valsaro.ninedroid.device.DeviceInfo;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's state while it runs: the connected vehicle, its protocol and link, the user's login
 * and the settings that every screen reads.
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate; setState, setSerialNumber and getNetworkInfo dereference it and throw
	 * NullPointerException before then.
	 */
	private static BaseApplication instance;

	/**
	 * The one protocol of the connected vehicle. GattReceiver feeds every received byte to it, and
	 * the screens read its registers and send through it. It is made again when the device name
	 * gives the type.
	 */
	public static DeviceProtocol deviceProtocol;
	public static ProtocolFactory protocolFactory = new ProtocolFactory();
	public static BleState bleState = new BleState();
	/**
	 * Written directly or through setSerialNumber; only the setter also copies it into deviceInfo.
	 */
	public static String serialNumber;

	// Release values: no debug tip, no internal-test tip, no Test tab.
	public static boolean debugMode = false;
	public static boolean internalTest = false;
	public static boolean testMode = false;

	/**
	 * Static, though set through the instance method setDeviceName, so getBluetoothName can read
	 * it without an instance.
	 */
	private static String deviceName;
	private static int totalMileage;
	private static boolean loggedIn = false;
	private static boolean updating = false;
	private static boolean sharing = false;

	/**
	 * Changed by setDeviceName (from the name) and by setState (directly), so whichever ran last
	 * decides.
	 */
	private int deviceType = 0;
	private DeviceInfo deviceInfo = new DeviceInfo();
	/**
	 * Opened in onCreate; the skin and shake accessors depend on it.
	 */
	private SharedPreferences settings;

	/**
	 * The link to the vehicle: whether the phone has BLE, and whether a vehicle is connected.
	 */
	public static class BleState {
		private boolean bleSupported = false;
		private boolean connected = false;

		public boolean isBleSupported() {
			return bleSupported;
		}

		public void setBleSupported(boolean supported) {
			bleSupported = supported;
		}

		public boolean isConnected() {
			return connected;
		}

		public void setConnected(boolean value) {
			connected = value;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = getSharedPreferences("isChange", Context.MODE_PRIVATE);
		// A protocol exists from start-up, before any name is known, so screens that read
		// registers always have an object to call.
		deviceProtocol = new ProtocolFactory().createProtocol();
		// The image loader is configured once per process, before any screen can load an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Device type from the BLE name: a name starting with "NOP" is a ValsaroOne (2; SpeedSettingFragment
	 * looks for "NOP" only on type 2), a name containing "mini" in any case is a mini (3), any other
	 * name (e.g. "N2U…", whose speed list SpeedSettingFragment offers only outside type 2) is a
	 * Valsaro (1), and no name is no device (0). A supported name starts with "N", as all of these do.
	 */
	static int typeOfName(String name) {
		if (name == null)
			return 0;
		if (name.startsWith("NOP"))
			return 2;
		// Tested after the "NOP" prefix, so "NOPmini" is type 2; case is ignored only for "mini".
		if (name.toLowerCase().contains("mini"))
			return 3;
		return 1;
	}

	public static boolean isSupportedDeviceName(String name) {
		// Only the first letter is checked, so "N2U…", "NOP…" and "Nmini" all pass and typeOfName
		// then tells them apart.
		return name != null && name.startsWith("N");
	}

	/**
	 * The BLE name of the connected vehicle. It sets the device type, and the protocol is made
	 * again for that type.
	 */
	public void setDeviceName(String name) {
		deviceName = name;
		deviceInfo.setDeviceName(name);
		deviceType = typeOfName(name);
		// A fresh object replaces deviceProtocol even for a null name, which gives type 0.
		deviceProtocol = new ProtocolFactory().createProtocol();
	}

	public static String getBluetoothName() {
		return deviceName;
	}

	/**
	 * 1 Valsaro, 2 ValsaroOne, 3 mini, 0 none connected.
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * Sets the device type; 0 when the vehicle is gone.
	 */
	public static void setState(int type) {
		// Leaves deviceName and the protocol unchanged, so the name can still read as connected
		// after the type drops to 0.
		instance.deviceType = type;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * The 14-character id of the connected vehicle, null while none is known.
	 */
	public static String getSerialNumber() {
		return serialNumber;
	}

	public static void setSerialNumber(String sn) {
		serialNumber = sn;
		// Both serialNumber and deviceInfo now hold the same value.
		instance.deviceInfo.setSerialNumber(sn);
	}

	/**
	 * The SN as shown in rankings, with its middle hidden: "AB12CD34EF56GH" shows as
	 * "AB12******56GH". Shorter ones show as they are, none as "".
	 */
	public static String formatDeviceSn(String sn) {
		if (sn == null)
			return "";
		if (sn.length() < 10)
			return sn;
		// Length 10 is the shortest masked: "0123456789" becomes "0123******6789", longer than the
		// input, since six stars are used whatever the hidden length.
		return sn.substring(0, 4) + "******" + sn.substring(sn.length() - 4);
	}

	/**
	 * Whole kilometres on the vehicle's odometer.
	 */
	public static int getTotalMileage() {
		return totalMileage;
	}

	public static void setTotalMileage(int km) {
		totalMileage = km;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	/**
	 * Rides are reported to the ranking server by release builds only.
	 */
	public static boolean isReportEnabled() {
		return !debugMode && !internalTest;
	}

	/**
	 * True while firmware is being written; the back key and the tabs wait for it.
	 */
	public static boolean isUpdating() {
		return updating;
	}

	public static void setUpdating(boolean value) {
		updating = value;
	}

	/**
	 * The update dialog shows for as long as the firmware update runs, so closing it ends the
	 * update.
	 */
	public static void setDialogShowing(boolean showing) {
		updating = showing;
	}

	public static boolean isSharing() {
		return sharing;
	}

	public static void setSharing(boolean value) {
		sharing = value;
	}

	/**
	 * Coming back to the foreground ends a share, so the next shake can share again.
	 */
	public static void setInBackground(boolean background) {
		// Going to the background leaves the flag unchanged.
		if (!background)
			sharing = false;
	}

	/**
	 * The connected network, null while there is none.
	 */
	public static NetworkInfo getNetworkInfo() {
		NetworkInfo info = ((ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// An active network that is still connecting counts as none.
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 0 day, 1 night.
	 */
	public int getSkin() {
		return settings.getInt("skin", 0);
	}

	public void setSkin(int skin) {
		// commit writes to storage on the calling thread before returning; its boolean result is
		// ignored.
		settings.edit().putInt("skin", skin).commit();
	}

	public boolean isShakeEnabled() {
		// Shake sharing stays off until the user turns it on.
		return settings.getBoolean("shake", false);
	}

	public void setShakeEnabled(boolean enabled) {
		settings.edit().putBoolean("shake", enabled).commit();
	}
}
