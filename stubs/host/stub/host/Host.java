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
import org.robolectric.shadows.ShadowToast;

public class Host {
	public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	String lastToast;

	/** Makes each declared service bindable, then starts the activity as the launcher does. */
	public Host(Class<? extends Activity> activity, String... serviceClasses) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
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
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			follow();
		} while (System.currentTimeMillis() < end);
	}

	void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> c = next.getComponent() == null ? null : services.get(next.getComponent().getClassName());
			if (c != null) c.withIntent(next).startCommand(0, 1);
		}
		Activity top = activity();
		if ((next = shadowOf(top).getNextStartedActivity()) == null) next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) open(next);
			else System.out.println("[started outside the app] " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
		}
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
	}

	/** Window roots, top last: the activity's decor view, then dialogs and popups. */
	public List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.isShown()) roots.add(v);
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
		for (String pkg : new String[] { app.getPackageName(), "android" }) {
			int id = app.getResources().getIdentifier(what, "id", pkg);
			View v = id == 0 ? null : root.findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return findText(root, what);
	}

	View findText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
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

	public void back() throws Exception {
		List<View> roots = roots();
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(300);
	}

	/** Shakes the phone: a few strong accelerometer readings to whoever listens. */
	public void shake() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 4; i++) {
			float[] values = i % 2 == 0 ? new float[] { 25f, -20f, 30f } : new float[] { -25f, 20f, -10f };
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(values)
					.setTimestamp(System.nanoTime()).build());
			idle(120);
		}
	}

	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots()) collect(root, out);
		return out;
	}

	void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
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
