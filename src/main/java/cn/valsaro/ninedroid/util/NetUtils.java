/*
 * Static helpers used around requests: a connectivity check before sending, and removal of a byte
 * order mark before JSON parsing.
 */
package cn.valsaro.ninedroid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * True while the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Drops a leading byte order mark (U+FEFF), which the JSON parser does not accept. Null stays
	 * null.
	 */
	public static String stripBom(String text) {
		if (text != null && text.startsWith("\uFEFF"))
			return text.substring(1);
		return text;
	}
}
