/*
 * Base for the app tests: before each test it starts and clears the vendor server, launches
 * MainActivity through Host with the launcher's services and dismisses the update prompt. After
 * each test it powers off every vehicle the test put in range and tears down the activity stack.
 * connect, ride and waitFor drive the UI by its visible texts and let the main looper run with
 * idle, so tests call them in the order a user would tap.
 */
package cn.valsaro.ninedroid;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import cn.valsaro.ninedroid.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.host.Host;
import stub.host.Launcher;
import stub.host.WebEngine;
import stub.server.VendorServer;
import vehicle.Vehicle;
import vehicle.VehicleRadio;

/** Runs the app as the launcher does, with the server and vehicle stand-ins (one sandbox for all app tests). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VehicleRadio.Adapter.class, VehicleRadio.Gatt.class, WebEngine.class })
public abstract class AppTestBase {
	protected Host host;
	// Every vehicle that connect creates, so closeApp can power each one off.
	protected final List<Vehicle> vehicles = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		VendorServer.start();
		VendorServer.reset();
		host = new Host(MainActivity.class, Launcher.SERVICES);
		if (host.texts().contains("Download")) host.tap("Cancel"); // the app-update prompt at start
	}

	/** Puts a vehicle of the type in range and connects to it from the dashboard's search popup. */
	protected Vehicle connect(int type) throws Exception {
		Vehicle vehicle = Vehicle.inRange(type);
		vehicles.add(vehicle);
		host.tap("Connect");
		host.idle(1500);
		host.tap(vehicle.name());
		host.idle(3000);
		return vehicle;
	}

	/** Connects, and closes the firmware page that types 1 and 2 bring up a few seconds later. */
	protected Vehicle ride(int type) throws Exception {
		Vehicle vehicle = connect(type);
		// Polls up to 15 times at 200 ms, three seconds, for the firmware prompt; type 3 skips the
		// wait, and the check below still closes a prompt that comes anyway.
		for (int i = 0; i < 15 && type != 3 && !host.texts().contains("Cancel"); i++) host.idle(200);
		if (host.texts().contains("Cancel")) {
			host.tap("Cancel");
			host.back();
		}
		return vehicle;
	}

	/**
	 * The vehicles go off and the app closes, so that no link, timer or poll of one test reaches the
	 * next (the app's static state outlives its activities here).
	 */
	@After
	public void closeApp() throws Exception {
		for (Vehicle vehicle : vehicles) vehicle.powerOff();
		// Gives a running activity 300 ms so its pending work settles before the stack is torn
		// down.
		if (!host.stack.isEmpty() && !host.activity().isFinishing()) host.idle(300);
		while (!host.stack.isEmpty()) host.stack.pop().pause().stop().destroy();
	}

	/** Lets the app run until the text is on screen, for ten seconds at most. */
	protected void waitFor(String text) throws Exception {
		// 50 polls of 200 ms make the ten seconds; the assertion message lists the texts on screen
		// when it fails.
		for (int i = 0; i < 50 && !host.texts().contains(text); i++) host.idle(200);
		assertTrue(text + " in " + host.texts(), host.texts().contains(text));
	}

	protected String text(String id) {
		return String.valueOf(((TextView) host.find(id)).getText());
	}

	protected View view(String id) {
		return host.find(id);
	}
}
