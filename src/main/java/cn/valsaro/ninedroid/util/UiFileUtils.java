/*
 * Stateless static helpers that mix UI feedback, text formatting, stream and folder I/O, and 2D
 * geometry; none keeps anything between calls.
 */
package cn.valsaro.ninedroid.util;

import android.content.Context;
import android.graphics.Point;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UiFileUtils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only delegates to showToast with the same text.
	 */
	public static void showToastText(Context context, String text) {
		showToast(context, text);
	}

	/**
	 * Seconds as H:MM:SS, like the dashboard's ride time: 3725 gives "1:02:05".
	 */
	public static String formatDuration(int seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * The rest of the stream as text; empty when it cannot be read.
	 */
	public static String readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			// On IOException, the bytes read before the error are still returned. The stream is
			// not closed here, and the bytes become text in the platform's default charset.
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * Creates the folder with its parents; false when it is not there afterwards.
	 */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		// mkdirs fails when the path already exists as a file, so that case gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static int distance(int x1, int y1, float x2, float y2) {
		// The result is truncated: (0,0) to (3, 4.5) is 5.41, which gives 5.
		return (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * The point at distance r from origin on the line towards p.
	 */
	public static Point projectPoint(Point origin, Point p, int r) {
		double d = Math.sqrt((double) (p.x - origin.x) * (p.x - origin.x) + (double) (p.y - origin.y) * (p.y - origin.y));
		if (d == 0)
			return new Point(origin);
		// Origin (0,0), p (6,8) and r 5 give d 10 and the point (3,4); coordinates are truncated
		// toward zero.
		return new Point((int) (origin.x + (p.x - origin.x) * r / d), (int) (origin.y + (p.y - origin.y) * r / d));
	}
}
