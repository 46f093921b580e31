// Stand-in for the phone's home screen: ./start runs this under Robolectric, with the vehicle and server
// stand-ins, and carries out the steps written to target/steps.txt (see README).
package stub.host;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.server.VendorServer;
import vehicle.Vehicle;
import vehicle.VehicleRadio;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = { VehicleRadio.Adapter.class, VehicleRadio.Gatt.class, WebEngine.class }) // a common phone screen
public class Launcher {
	// Only these services are created and bound by Host; a service the app starts that is not
	// listed is dropped, unlike on a phone.
	public static final String[] SERVICES = { "cn.valsaro.ninedroid.service.BluetoothService",
			"cn.valsaro.ninedroid.service.CheckUpdateServeice", "cn.valsaro.ninedroid.service.BinsCheckUpdateService" };

	@Test
	public void run() throws Exception {
		File steps = new File(System.getProperty("steps", "target/steps.txt")).getAbsoluteFile();
		List<String> w = Files.readAllLines(steps.toPath());
		File storage = new File(steps.getParentFile(), "phone-storage"); // the phone's storage, kept beside the build
		storage.mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		w.removeIf(String::isEmpty);
		String activity = "cn.valsaro.ninedroid.ui.MainActivity";
		int i = 0;
		// Leading pairs set up the phone before the app starts: locale adds a resource qualifier,
		// build sets the app's test mode, activity picks the first screen. The first other word
		// ends this header.
		for (; i + 1 < w.size() && (w.get(i).equals("activity") || w.get(i).equals("locale") || w.get(i).equals("build")); i += 2) {
			if (w.get(i).equals("locale")) RuntimeEnvironment.setQualifiers("+" + w.get(i + 1));
			else if (w.get(i).equals("build")) cn.valsaro.ninedroid.BaseApplication.testMode = w.get(i + 1).equals("test");
			else activity = activityClass(w.get(i + 1));
		}
		VendorServer.start();
		@SuppressWarnings("unchecked")
		Host host = new Host((Class<? extends Activity>) Class.forName(activity), SERVICES);
		try {
			steps(host, w, i);
		} catch (Host.Closed e) {
			System.out.println("[the app has closed]");
			return;
		}
		print(host);
		host.shot(new File(shot));
		System.out.println("screenshot: " + shot);
	}

	String shot = "target/screen.png";

	void steps(Host host, List<String> w, int i) throws Exception {
		while (i < w.size()) {
			String step = w.get(i++);
			System.out.println("> " + step + (i < w.size() && !w.get(i).matches("[a-z]+") ? " " + w.get(i) : ""));
			switch (step) {
			case "vehicle": i = vehicle(w, i); host.idle(300); break;
			case "activity": host.open(new android.content.Intent().setClassName(RuntimeEnvironment.getApplication(), activityClass(w.get(i++)))); break;
			case "drag": host.drag(w.get(i++), Float.parseFloat(w.get(i++)), Float.parseFloat(w.get(i++)), Float.parseFloat(w.get(i++)), Float.parseFloat(w.get(i++))); break;
			case "lift": host.lift(w.get(i++)); break;
			case "seek": host.seek(w.get(i++), Integer.parseInt(w.get(i++))); break;
			case "tap": host.tap(w.get(i++)); break;
			case "item": host.item(w.get(i++), Integer.parseInt(w.get(i++))); break;
			case "type": host.type(w.get(i++), w.get(i++)); break;
			case "keys": host.keys(w.get(i++), w.get(i++)); break;
			case "back": host.back(); break;
			case "shake": host.shake(); break;
			case "photo": host.photo(new File(w.get(i++))); break;
			case "home": host.home(); break;
			case "relaunch": host.relaunch(); break;
			case "swipe": host.swipe(w.get(i++), w.get(i++)); break;
			case "touch": host.touch(w.get(i++)); break;
			case "link": host.link(w.get(i++)); break;
			case "wait": host.idle(Long.parseLong(w.get(i++))); break;
			case "shot": host.shot(new File(shot = w.get(i++))); break;
			case "texts": print(host); break;
			default: throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}

	Vehicle last;

	/** vehicle <type>: one in range; vehicle off: its power button; vehicle firmware <hex>: its controller firmware. */
	int vehicle(List<String> w, int i) {
		String what = w.get(i++);
		if (what.equals("off")) last.powerOff();
		else if (what.equals("firmware")) last.installFirmware(Integer.parseInt(w.get(i++), 16));
		else last = Vehicle.inRange(Integer.parseInt(what));
		return i;
	}

	/** An activity of the app by its name, in ui/ unless a package is given (test.TestActivity). */
	static String activityClass(String name) {
		return "cn.valsaro.ninedroid." + (name.contains(".") ? name : "ui." + name);
	}

	static void print(Host host) {
		System.out.println("[" + host.activity().getClass().getSimpleName() + "] " + String.join(" | ", host.texts()));
	}
}
