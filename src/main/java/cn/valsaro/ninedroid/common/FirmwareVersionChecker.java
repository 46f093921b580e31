/*
 * Downloads a JSON version manifest, keeps a normal and a test set of published versions for four
 * firmware components, and decides which versions a device reports need an update. Construction
 * and reload start an asynchronous GET through a reused AsyncHttpClient. VersionResponseHandler
 * parses the reply back into this object and moves state from loading to loaded or failed. Callers
 * should wait for isFinished before calling needsUpdate. Its result also depends on the test
 * serial list, forced and useTestVersion, and it leaves per-component bits that the has...Update
 * methods read.
 */
package cn.valsaro.ninedroid.common;

import android.content.Context;
import android.util.Log;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareVersionChecker {

	private final String ctrlVersionKey = "CtrlVersionCode";
    private final String ahrsVersionKey = "AhrsVersionCode";
    private final String driverVersionKey = "DriverVersionCode";
    private final String dashboardVersionKey = "DashboardVersionCode";
    private final String normalVersionKey = "NormalVersion";
    private final String testVersionKey = "TestVersion";
    private final String testDeviceKey = "TestDevice";
    private final String idKey = "id";
    private final String serialKey = "serial";

	/**
	 * Serials from the manifest's TestDevice list, with no duplicates. reset leaves this list
	 * untouched, so it keeps the last list that was parsed.
	 */
	private List testDeviceSerials = new ArrayList();
	
	/**
	 * Parsed from hex strings. Only the low 12 bits, three 4-bit digits, are ever compared or
	 * shown. Zero means the value is absent or not loaded yet.
	 */
	private int ctrlNormalVersion;
	private int ahrsNormalVersion;
	private int driverNormalVersion;
	private int dashboardNormalVersion;
	private int ctrlNormalBuild;
	private int ahrsNormalBuild;
	private int driverNormalBuild;
	private int dashboardNormalBuild;
	
	private int ctrlTestVersion;
	private int ahrsTestVersion;
	private int driverTestVersion;
	private int dashboardTestVersion;
	private int ctrlTestBuild;
	private int ahrsTestBuild;
	private int driverTestBuild;
	private int dashboardTestBuild;

	/**
	 * On a test device this makes needsUpdate flag any mismatch, including a move down. reset
	 * clears it, and fetchVersion calls reset, so it must be set again after each fetch.
	 */
	private boolean forced = false;
	
	private boolean useTestVersion;
	
	/**
	 * Written by needsUpdate: 0x01 ctrl, 0x02 ahrs, 0x04 driver, 0x08 dashboard.
	 */
	private int updateFlags = 0;
	
	private Context context;
	/**
	 * 0 idle, 1 loading, 2 loaded, 3 failed. It is package-private so VersionResponseHandler can
	 * write 2 and 3.
	 */
	int state;
	private String url = null;
	
	/**
	 * onVersionLoaded gets the unstripped body after a successful parse. onVersionError gets a
	 * null throwable for a non-200 reply or bad JSON, and the transport error otherwise.
	 */
	public interface VersionCallback {
		public void onVersionLoaded(int statusCode, String text);
		public void onVersionError(int statusCode, Throwable error);
	}
	
	/**
	 * Called only after state is set, so isFinished is already true inside the callback.
	 */
	VersionCallback callback = null;
	
	private com.loopj.android.http.AsyncHttpClient fetcher = null;
	private com.loopj.android.http.AsyncHttpResponseHandler fetchHandler = null;
	
	public FirmwareVersionChecker(Context context, String url) {
		this.context = context;
		state = 0;
		this.url = url;
		reset();
		fetchVersion(context, url);
	}
	
	public FirmwareVersionChecker(Context context, String url, VersionCallback callback) {
		this.context = context;
		state = 0;
		this.url = url;
		this.callback = callback;
		reset();
		fetchVersion(context, url);
	}
	
	public boolean isTestDevice() {
		return testDeviceSerials.contains(BaseApplication.getSerialNumber());
	}	

	public boolean isForced() {
		return forced;
	}
	
	public void setForced(boolean value) {
		forced = value;
	}
	
	public boolean hasCtrlUpdate() {
		return (updateFlags & 0x01) != 0;
	}
	
	public boolean hasAhrsUpdate() {
		return (updateFlags & 0x02) != 0;
	}
	
	public boolean hasDriverUpdate() {
		return (updateFlags & 0x04) != 0;
	}
	
	public boolean hasDashboardUpdate() {
		return (updateFlags & 0x08) != 0;
	}
	
	/**
	 * Sets one bit per component whose masked version is behind the chosen target. Example: a
	 * reported ctrl of 0x123 against a target of 0x124 sets 0x01, while a target of 0x123 or 0x122
	 * does not.
	 */
	public boolean needsUpdate(int ctrlVersion, int ahrsVersion, int driverVersion, int boardVersion) {
		updateFlags = 0;				
		if( isTestDevice() ) {
			// On this path a difference in either direction counts, but a published zero, meaning
			// the component is missing from the manifest, never does.
			if(forced) {			
				if((ctrlVersion & 0x0FFF) != (ctrlNormalVersion & 0x0FFF) && ctrlNormalVersion != 0)
					updateFlags |= 0x01;					
				if((ahrsVersion & 0x0FFF) != (ahrsNormalVersion & 0x0FFF) && ahrsNormalVersion != 0)
					updateFlags |= 0x02;
				if((driverVersion & 0x0FFF) != (driverNormalVersion & 0x0FFF)
						&& driverNormalVersion != 0)
					updateFlags |= 0x04;
				if ((boardVersion & 0x0FFF) != (dashboardNormalVersion & 0x0FFF)
						&& dashboardNormalVersion != 0)
					updateFlags |= 0x08;
			}
			else if(useTestVersion) {			
				if((ctrlVersion & 0x0FFF) < (ctrlNormalVersion & 0x0FFF))
					updateFlags |= 0x01;					
				if((ahrsVersion & 0x0FFF) < (ahrsNormalVersion & 0x0FFF))
					updateFlags |= 0x02;						
				if((driverVersion & 0x0FFF) < (driverNormalVersion & 0x0FFF))
					updateFlags |= 0x04;
				if ((boardVersion & 0x0FFF) < (dashboardNormalVersion & 0x0FFF))
					updateFlags |= 0x08;				
			}		
			else {
				if((ctrlVersion & 0x0FFF) < (ctrlTestVersion & 0x0FFF))
					updateFlags |= 0x01;					
				if((ahrsVersion & 0x0FFF) < (ahrsTestVersion & 0x0FFF))
					updateFlags |= 0x02;						
				if((driverVersion & 0x0FFF) < (driverTestVersion & 0x0FFF))
					updateFlags |= 0x04;
				if ((boardVersion & 0x0FFF) < (dashboardTestVersion & 0x0FFF))
					updateFlags |= 0x08;
			}
		} else {
			// Devices that are not on the test list always compare against the normal set.
			if((ctrlVersion & 0x0FFF) < (ctrlNormalVersion & 0x0FFF))
				updateFlags |= 0x01;					
			if((ahrsVersion & 0x0FFF) < (ahrsNormalVersion & 0x0FFF))
				updateFlags |= 0x02;						
			if((driverVersion & 0x0FFF) < (driverNormalVersion & 0x0FFF))
				updateFlags |= 0x04;
			if ((boardVersion & 0x0FFF) < (dashboardNormalVersion & 0x0FFF))
				updateFlags |= 0x08;
		}
		return updateFlags != 0;
	}
	
	public boolean isLoaded() {
		return state == 2;
	}
	
	public boolean isFinished() {
		return state == 2 || state == 3;
	}
	
	public boolean isLoading() {
		return state == 1;
	}
		
	/**
	 * Picks the same set needsUpdate uses on a test device: the normal value when forced or
	 * useTestVersion is set, the test value otherwise.
	 */
	public int getCtrlVersion() {
		return (forced || useTestVersion) ?  ctrlNormalVersion : ctrlTestVersion;
	}

	public int getAhrsVersion() {
		return (forced || useTestVersion) ?  ahrsNormalVersion : ahrsTestVersion;
	}

	public int getDriverVersion() {
		return (forced || useTestVersion) ?  driverNormalVersion : driverTestVersion;
	}
	
	public int getDashboardVersion() {
		return (forced || useTestVersion) ?  dashboardNormalVersion : dashboardTestVersion;
	}
	
	public String getCtrlVersionText() {
		return formatVersion(getCtrlVersion());
	}

	public String getAhrsVersionText() {
		return formatVersion(getAhrsVersion());
	}

	public String getDriverVersionText() {
		return formatVersion(getDriverVersion());
	}
	
	public String getDashboardVersionText() {
		return formatVersion(getDashboardVersion());
	}
	
	public boolean isUsingTestVersion() {
		return useTestVersion;
	}
	
	/**
	 * With every published value zero, needsUpdate finds nothing to update on any path until a
	 * manifest is parsed again. The serial list and state are not touched.
	 */
	public void reset() {
		
		ctrlNormalVersion = 0;
		ahrsNormalVersion = 0;
		driverNormalVersion = 0;
		dashboardNormalVersion = 0;
		ctrlNormalBuild = 0;
		ahrsNormalBuild = 0;
		driverNormalBuild = 0;
		dashboardNormalBuild = 0;
		
		ctrlTestVersion = 0;
		ahrsTestVersion = 0;
		driverTestVersion = 0;
		dashboardTestVersion = 0;
		ctrlTestBuild = 0;
		ahrsTestBuild = 0;
		driverTestBuild = 0;
		dashboardTestBuild = 0;
		
		forced = false;
		useTestVersion = false;
		updateFlags = 0;
	}
	
	public void reload() {
		fetchVersion(context, url);
	}

	public void cancelFetch() {
		if(fetcher != null && context != null)
			fetcher.cancelRequests(context, true);
		// Going back to idle keeps the next fetchVersion from being turned away by its isLoading
		// guard.
		state = 0;
	}

	/**
	 * Stops a fetch in flight and lets go of the callback and the context.
	 */
	public void destroy() {
		cancelFetch();
		callback = null;
		fetchHandler = null;
		context = null;
	}
	
	/**
	 * Expects a TestDevice array of objects holding serial, plus optional NormalVersion and
	 * TestVersion objects that map each component key to [hexVersion, build]. For example
	 * "CtrlVersionCode": ["124", 7] gives version 0x124 and build 7. A missing TestDevice throws
	 * JSONException, and the handler turns that into state 3.
	 */
	final void parseVersionJson(String text) throws JSONException {
		
		JSONObject root = new JSONObject(text);
		JSONArray serials = root.getJSONArray(testDeviceKey);
		JSONObject item;
		if(serials == null)
			return;
		// The old list is replaced only once TestDevice has been read.
		testDeviceSerials.clear();
		for (int i = 0; i < serials.length(); i++) {
			item = serials.getJSONObject(i);
			String serial = item.getString(serialKey);
			if(!testDeviceSerials.contains(serial))
				testDeviceSerials.add(serial);
		}
		
		// If NormalVersion is absent, the fields keep their values, which are zero after
		// fetchVersion's reset. If a component key is absent inside it, that component is set to
		// zero. The TestVersion block below follows the same rules.
		JSONObject objectNormal = root.optJSONObject(normalVersionKey);
		if(objectNormal != null) {
			JSONArray arrayNormal;	
			arrayNormal = objectNormal.optJSONArray(ctrlVersionKey);
			if(arrayNormal != null) {				
				ctrlNormalVersion = parseHexVersion(arrayNormal.optString(0));
				ctrlNormalBuild = arrayNormal.optInt(1);
			} else {
				ctrlNormalVersion = 0;
				ctrlNormalBuild = 0;
			}		
			arrayNormal = objectNormal.optJSONArray(ahrsVersionKey);
			if(arrayNormal != null) {
				ahrsNormalVersion = parseHexVersion(arrayNormal.optString(0));
				ahrsNormalBuild = arrayNormal.optInt(1);	
			} else {
				ahrsNormalVersion = 0;
				ahrsNormalBuild = 0;				
			}	
			arrayNormal = objectNormal.optJSONArray(driverVersionKey);
			if(arrayNormal != null) {
				driverNormalVersion = parseHexVersion(arrayNormal.optString(0));
				driverNormalBuild = arrayNormal.optInt(1);
			} else {
				driverNormalVersion = 0;
				driverNormalBuild = 0;
			}
			arrayNormal = objectNormal.optJSONArray(dashboardVersionKey);
			if(arrayNormal != null) {
				dashboardNormalVersion = parseHexVersion(arrayNormal.optString(0));
				dashboardNormalBuild = arrayNormal.optInt(1);
			} else {
				dashboardNormalVersion = 0;
				dashboardNormalBuild = 0;
			}
		}
		
		JSONArray arrayTest;
		JSONObject objectTest = root.optJSONObject(testVersionKey);
		if(objectTest != null) {							
			arrayTest = objectTest.optJSONArray(ctrlVersionKey);
			if(arrayTest != null) {				
				ctrlTestVersion = parseHexVersion(arrayTest.optString(0));
				ctrlTestBuild = arrayTest.optInt(1);
			} else {
				ctrlTestVersion = 0;
				ctrlTestBuild = 0;
			}							
			arrayTest = objectTest.optJSONArray(ahrsVersionKey);
			if(arrayTest != null) {		
				ahrsTestVersion = parseHexVersion(arrayTest.optString(0));
				ahrsTestBuild = arrayTest.optInt(1);		
			} else {
				ahrsTestVersion = 0;
				ahrsTestBuild = 0;
			}				
			arrayTest = objectTest.optJSONArray(driverVersionKey);
			if(arrayTest != null) {
				driverTestVersion = parseHexVersion(arrayTest.optString(0));
				driverTestBuild = arrayTest.optInt(1);
			} else {
				driverTestVersion = 0;
				driverTestBuild = 0;
			}
			arrayTest = objectTest.optJSONArray(dashboardVersionKey);
			if(arrayTest != null) {
				dashboardTestVersion = parseHexVersion(arrayTest.optString(0));
				dashboardTestBuild = arrayTest.optInt(1);
			} else {
				dashboardTestVersion = 0;
				dashboardTestBuild = 0;
			}
		}
		
		// This ends false only when the app has a serial, that serial is on the test list, and the
		// test ctrl version is above the normal one. The getters and needsUpdate then use the test
		// set. Example: a normal 0x123 and a test 0x124 on a listed device give false.
		if((BaseApplication.serialNumber != null && ctrlTestVersion > ctrlNormalVersion && testDeviceSerials.contains(BaseApplication.serialNumber)))
			useTestVersion = false;
		else
			useTestVersion = true;
	}
	

	/**
	 * reset runs before the guards, so a call that returns early still zeroes the loaded values
	 * and clears forced. It returns early for a null url, no network, or a fetch already running.
	 */
	public void fetchVersion(Context context, String url) {
		
		reset();
		
		if(url == null) {
			Log.e("FwVersion", "[readVersionFromNetwork] URL is null");
			return;
		}

		if(!NetUtils.isNetworkAvailable(context))
			return;

		if(isLoading())
			return;
				
		if(fetcher == null)
			fetcher = new com.loopj.android.http.AsyncHttpClient();

		VersionResponseHandler handler = new VersionResponseHandler(this);
		
		if(fetchHandler != null) {
			state = 1;
			fetcher.get(url, fetchHandler);
		} else {
			state = 1;
			fetcher.get(url, handler);
		}
	
	}
	
	/**
	 * Prints each of the low three nibbles in decimal, most significant first. 0x124 gives "1.2.4"
	 * and 0x1A3 gives "1.10.3"; higher bits are dropped.
	 */
	public String formatVersion(int version) {
	    if (0 != version) {    
	    	StringBuilder sb = new StringBuilder();
			for (int i = 2; i >= 0; i--) {
				sb.append(Integer.toString(0xF & (version >> (4 * i)), 10));
				if (i != 0)
					sb.append(".");
			}
			return sb.toString().trim();
	    } else {
	    	return "0.0.0";
	    }
	}

	/**
	 * Reads the string as hex, so "124" becomes 0x124, which is 292. Null or an unparsable string
	 * gives 0; an unparsable one is also logged.
	 */
	public int parseHexVersion(String value) {
		int version = 0;
		if(value == null || value == "")
			return version;
		try {
			version = Integer.parseInt(value, 16);
		} catch (NumberFormatException e) {
			Log.e("FwVersion", "hexStringToInt happened error:" + e.getMessage());
		}
		return version;
	}	    
	    
	@Override
	public String toString() {
		// Reports only the normal set, whichever set the getters return.
		return "CtrlVerion:" + formatVersion(ctrlNormalVersion)
				+ " AhrsVersion:" + formatVersion(ahrsNormalVersion)
				+ " DriverVersion:" + formatVersion(driverNormalVersion)
				+ " DashBoardVersion:" + formatVersion(dashboardNormalVersion);
	}

}
