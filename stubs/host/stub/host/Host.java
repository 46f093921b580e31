// Stand-in for the phone's launcher, touch screen, keys and sensors: runs the app's activities and services
// under Robolectric and does what a user does (tap, type, back, shake, wait, screenshot).
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class Host {
	public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** What the app started in other apps (choosers, browsers), oldest first. */
	public final List<Intent> outside = new ArrayList<>();
	String lastToast, lastNotes = "";

	/** Makes each declared service bindable, then starts the activity as the launcher does. */
	public Host(Class<? extends Activity> activity, String... serviceClasses) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Every permission check passes. An exit whose call stack holds a class of the app's
		// package throws Closed instead of ending the process, so Launcher reports the app as
		// closed. An exit from anywhere else still ends the JVM.
		System.setSecurityManager(new SecurityManager() { // the app's System.exit ends its process, not the host
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith("cn.valsaro.ninedroid.")) throw new Closed();
			}
		});
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf((SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // the phone's accelerometer
		for (String name : serviceClasses) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			ServiceController<? extends Service> c = Robolectric.buildService(cls).create();
			services.put(name, c);
			ComponentName cn = new ComponentName(app, cls);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), cn, c.get().onBind(new Intent(app, cls)));
		}
		open(new Intent(app, activity));
	}

	/** The app's last activity has closed. */
	public static class Closed extends RuntimeException {
	}

	public Activity activity() {
		return stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) stack.peek().pause().stop();
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		idle(300);
	}

	/** Runs the main looper and real time for ms, then follows activities and services that the app started. */
	public void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			// Each pass moves the main looper's clock 50 ms at once, then spends about 20 ms of
			// real time running what is due without moving that clock. Passes repeat until ms of
			// real time have gone, so the app's clock can run ahead of the wall clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// meanwhile the main thread takes at once, as on a phone, what other threads send it now
			long tick = System.nanoTime() + 20_000_000L;
			do {
				Thread.sleep(1);
				shadowOf(Looper.getMainLooper()).idle();
			} while (System.nanoTime() < tick);
			follow();
		} while (System.currentTimeMillis() < end);
	}

	void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Unlike a phone, a started service whose class was not given to the constructor is
		// dropped without being created. Each start reaches onStartCommand with flags 0 and start
		// id 1, never a rising id.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> c = next.getComponent() == null ? null : services.get(next.getComponent().getClassName());
			if (c != null) c.withIntent(next).startCommand(0, 1);
		}
		Activity top = activity();
		// Only one started activity is taken per pass; a second one waits for the next pass of
		// idle.
		if ((next = shadowOf(top).getNextStartedActivity()) == null) next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			// An intent without a component is never matched against the app's own intent filters,
			// as a phone would do; it always counts as started outside.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) open(next);
			else {
				System.out.println("[started outside the app] " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
				outside.add(next);
			}
		}
		// Unlike a phone, only the top activity is checked for finishing. A result it set is not
		// handed to the activity below, which is only restarted.
		if (top.isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (stack.isEmpty()) throw new Closed();
			if (!stack.isEmpty()) stack.peek().restart().start().resume();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
			System.out.println("[toast] " + toast);
			lastToast = toast;
		}
		StringBuilder notes = new StringBuilder(); // the status bar: each notification's texts
		for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			List<String> t = new ArrayList<>();
			if (n.contentView != null) collect(n.contentView.apply(app, null), t, false);
			else for (String key : new String[] { android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT })
				if (n.extras.getCharSequence(key) != null) t.add(n.extras.getCharSequence(key).toString());
			notes.append("[notification] ").append(String.join(" | ", t)).append('\n');
		}
		if (!notes.toString().equals(lastNotes)) System.out.print(lastNotes = notes.toString());
	}

	/** Window roots, top last: the activity's decor view, then dialogs and popups. */
	public List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.isShown()) roots.add(v);
		// Decor views of activities lower on the stack are dropped, so only the top activity and
		// the windows over it count.
		for (ActivityController<? extends Activity> below : stack) roots.remove(below.get().getWindow().getDecorView());
		roots.remove(activity().getWindow().getDecorView());
		roots.add(0, activity().getWindow().getDecorView());
		return roots;
	}

	/** Finds a view by id name or visible text, in the top dialog or popup first, then the activity. */
	public View find(String what) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), what);
			if (v != null) return v;
		}
		throw new IllegalArgumentException("nothing on screen is called " + what);
	}

	View find(View root, String what) {
		Application app = RuntimeEnvironment.getApplication();
		int n = what.matches(".+#\\d+") ? Integer.parseInt(what.substring(what.lastIndexOf('#') + 1)) : 1; // id#n: the n-th on screen (list rows repeat ids)
		for (String pkg : new String[] { app.getPackageName(), "android" }) {
			int id = app.getResources().getIdentifier(what.replaceFirst("#\\d+$", ""), "id", pkg);
			View v = id == 0 ? null : shown(root, id, new int[] { n });
			if (v != null) return v;
		}
		return findText(root, what);
	}

	View shown(View v, int id, int[] nth) {
		if (!v.isShown()) return null;
		if (v.getId() == id && --nth[0] == 0) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id, nth);
				if (found != null) return found;
			}
		return null;
	}

	View findText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
		if (v instanceof TextView && ((TextView) v).length() == 0 && text.equalsIgnoreCase(String.valueOf(((TextView) v).getHint()).trim())) return v; // an empty field by its hint
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	public void tap(String what) throws Exception {
		View v = find(what);
		View clickable = v;
		while (clickable != null && !clickable.isClickable() && !(clickable.getParent() instanceof AdapterView))
			clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
		if (clickable != null && clickable.getParent() instanceof AdapterView && !clickable.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) clickable.getParent();
			int pos = list.getPositionForView(clickable);
			list.performItemClick(clickable, pos, list.getItemIdAtPosition(pos));
		} else (clickable != null ? clickable : v).performClick();
		idle(300);
	}

	public void item(String list, int position) throws Exception {
		AdapterView<?> a = (AdapterView<?>) find(list);
		View row = a.getChildAt(position - a.getFirstVisiblePosition());
		if (a instanceof android.widget.Spinner) a.setSelection(position);
		else a.performItemClick(row, position, a.getItemIdAtPosition(position));
		idle(300);
	}

	public void type(String field, String text) throws Exception {
		((TextView) find(field)).setText(text);
		idle(100);
	}

	/** Types the text key by key at the end of the field, as a keyboard does (the field's watchers see each key). */
	public void keys(String field, String text) throws Exception {
		TextView v = (TextView) find(field);
		for (char c : text.toCharArray()) {
			v.append(String.valueOf(c));
			if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setSelection(v.length());
		}
		idle(100);
	}

	public void back() throws Exception {
		List<View> roots = roots();
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(300);
	}

	/** Touches the view with a finger and lifts it (what a view without a click handler gets). */
	public void touch(String what) throws Exception {
		View v = find(what);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		idle(300);
	}

	/** Taps a link to url in the page of the web view on screen: the page's client decides, else the view loads it. */
	public void link(String url) throws Exception {
		android.webkit.WebView web = webView();
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
		idle(300);
	}

	/** The web view on screen, in the top window first. */
	public android.webkit.WebView webView() {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			android.webkit.WebView web = webView(roots.get(i));
			if (web != null) return web;
		}
		return null;
	}

	android.webkit.WebView webView(View v) {
		if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** Swipes a finger across the view: "left" moves the content left (the next page), "right" the other way. */
	public void swipe(String what, String direction) throws Exception {
		View v = find(what);
		float y = v.getHeight() / 2f, from = v.getWidth() * (direction.equals("left") ? 0.8f : 0.2f), to = v.getWidth() - from;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, to, y, 0));
		idle(300);
	}

	/** The user closes the app (every activity ends) and starts it again from the home screen; what it stored stays. */
	public void relaunch() throws Exception {
		Intent main = stack.getLast().get().getIntent();
		stack.pop().pause().stop().destroy();
		while (!stack.isEmpty()) stack.pop().destroy();
		open(main);
	}

	/** The home key, then the app again from the recent apps: the top activity goes to the background and returns. */
	public void home() throws Exception {
		// Unlike a phone, the top activity is paused and stopped without onSaveInstanceState, and
		// the activities below it are not touched.
		stack.peek().pause().stop();
		idle(300);
		stack.peek().restart().start().resume();
		idle(300);
	}

	float[] finger; // where a finger rests on the screen since drag, in the view's pixels

	/** Puts a finger on the view at (x, y) and slides it to (x2, y2), in the view's pixels; it stays there until lift. */
	public void drag(String what, float x, float y, float x2, float y2) throws Exception {
		View v = find(what);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i, android.view.MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y + (y2 - y) * i / 4, 0));
		finger = new float[] { x2, y2 };
		idle(300);
	}

	/** Lifts the finger that drag left on the view. */
	public void lift(String what) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		find(what).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, finger[0], finger[1], 0));
		idle(300);
	}

	/** Touches a seek bar's track where the progress lies and lifts the finger. */
	public void seek(String what, int progress) throws Exception {
		android.widget.SeekBar bar = (android.widget.SeekBar) find(what);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
		long t = android.os.SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle(300);
	}

	/** The phone's album and crop apps: answer the top activity's pending album pick, then its crop request, with the picture. */
	public void photo(File picture) throws Exception {
		shadowOf(activity()).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		idle(300);
		// The crop app is imitated by cutting the centred square of the picture and scaling it to
		// outputX by outputY (the square's side when absent), returned as a bitmap in the data
		// extra; other crop extras are ignored. Example: a 400×300 picture with outputX and
		// outputY 100 gives the 300-pixel square from x 50, scaled to 100×100.
		Intent crop = started("com.android.camera.action.CROP");
		Bitmap in = android.graphics.BitmapFactory.decodeStream(new java.io.BufferedInputStream(new java.io.FileInputStream(crop.getData().getPath())));
		int side = Math.min(in.getWidth(), in.getHeight());
		Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
		Bitmap cropped = Bitmap.createScaledBitmap(square, crop.getIntExtra("outputX", side), crop.getIntExtra("outputY", side), true);
		shadowOf(activity()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle(300);
	}

	/** The last intent with the action that the app started in another app. */
	Intent started(String action) {
		for (int i = outside.size() - 1; i >= 0; i--)
			if (action.equals(outside.get(i).getAction())) return outside.get(i);
		throw new IllegalStateException("no " + action + " request is pending");
	}

	/** Shakes the phone: a few strong accelerometer readings to whoever listens. */
	public void shake() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 4; i++) {
			float[] values = i % 2 == 0 ? new float[] { 25f, -20f, 30f } : new float[] { -25f, 20f, -10f };
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(values)
					.setTimestamp(System.nanoTime()).build());
			idle(200); // a reading every 200 ms
		}
	}

	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots()) collect(root, out, true);
		return out;
	}

	void collect(View v, List<String> out, boolean shown) {
		if (shown ? !v.isShown() : v.getVisibility() != View.VISIBLE) return;
		if (v instanceof android.webkit.WebView && ((android.webkit.WebView) v).getUrl() != null) out.add("[page " + ((android.webkit.WebView) v).getUrl() + "]"); // the host draws no web pages
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, shown);
	}

	/** Draws the activity with its dialogs and popups on top into a PNG. */
	public void shot(File file) throws Exception {
		View decor = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots()) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			// Unlike a window manager, which places a window by its gravity, a dialog or popup is
			// centred across and drawn at its screen y, or centred down when that y is 0.
			if (root != decor) canvas.translate(Math.max(0, (decor.getWidth() - root.getWidth()) / 2), Math.max(0, at[1] > 0 ? at[1] : (decor.getHeight() - root.getHeight()) / 2));
			root.draw(canvas);
			canvas.restore();
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
