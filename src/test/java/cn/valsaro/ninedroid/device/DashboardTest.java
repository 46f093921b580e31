/*
 * Tests the dashboard against simulated vehicles, with ride overridden to land on the Dashboard
 * tab after connecting. The tests check the name shown while connecting and the serial once
 * connected, and the Bluetooth, lock and speed-limit icons by their background alpha, 0xFF when on
 * and 0x55 when off. They also check readouts against the vehicle's registers in metric and then
 * imperial units, the search popup's timer after it closes, and the error-code help through a
 * dropped link.
 */
package cn.valsaro.ninedroid.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valsaro.ninedroid.AppTestBase;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import vehicle.Vehicle;

/** J1 scan and connect, J3 live dashboard, J4 lock, J5 speed limit, J6 error-code help. */
public class DashboardTest extends AppTestBase {

	@Override
	protected Vehicle ride(int type) throws Exception {
		Vehicle vehicle = super.ride(type);
		host.tap("Dashboard");
		return vehicle;
	}

	/**
	 * The alpha of the icon's background drawable is the only thing these tests use to tell its
	 * states apart.
	 */
	int alpha(String icon) {
		return view(icon).getBackground().getAlpha();
	}

	@Test
	public void scanFindsTheVehicleATapConnectsLosingTheLinkClearsAndTheNextVehicleIsItself() throws Exception {
		Vehicle vehicle = Vehicle.inRange(3);
		List<String> names = new ArrayList<>();
		((TextView) view("tvBtName")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { names.add(s.toString()); }
		});
		host.tap("Connect");
		host.idle(1000);
		assertTrue(host.texts().contains("NMINI003")); // in the search popup
		host.tap("NMINI003");
		host.idle(2000);
		assertEquals("NMINI003", names.get(0));
		assertEquals("V3C17110E00789", text("tvBtName"));
		assertEquals(0xFF, alpha("btn_state_bluetooth"));

		vehicle.powerOff();
		host.idle(500);
		assertEquals("The vehicle is not connected. Please connect it first.", ShadowToast.getTextOfLatestToast());
		assertEquals("...", text("tvBtName"));
		assertEquals(0x55, alpha("btn_state_bluetooth"));

		Vehicle second = ride(2); // a vehicle of another type next is taken as itself
		assertEquals("V2B16030D00456", text("tvBtName"));
		second.powerOff();
		host.idle(500);
		connect(1);
		waitFor("Firmware update"); // checked against its own type's version file
	}

	@Test
	public void searchRingsStopWhenThePopupCloses() throws Exception {
		vehicles.add(Vehicle.inRange(3));
		host.tap("Connect");
		host.idle(1000);
		// Reads the private timer of the popup's SearchView by reflection before the popup closes.
		java.lang.reflect.Field timer = cn.valsaro.ninedroid.view.SearchView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		java.util.Timer rings = (java.util.Timer) timer.get(view("searchView"));
		host.tap("NMINI003"); // the popup closes once connected
		host.idle(2000);
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
			// fail means the timer was never cancelled.
			rings.schedule(new java.util.TimerTask() {
				public void run() {}
			}, 0);
			fail("the rings' timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void readoutsFollowTheMovingVehicleInKmThenMiles() throws Exception {
		Vehicle vehicle = ride(1);
		String time = text("txttim");
		host.idle(1000);
		assertFalse(time.equals(text("txttim")));
		// The total is two 16-bit registers, low then high: for example, 1000 and 1 make 1000 +
		// 65536 = 66536, shown as 66.536.
		int total = vehicle.register(183) | vehicle.register(184) << 16;
		assertEquals(total / 1000.0, Double.parseDouble(text("txttotalDistance")), 0.02);
		assertEquals(vehicle.register(187) / 10.0, Double.parseDouble(text("txttemperature").replace("°C", "")), 0.15);
		assertEquals(vehicle.register(181) / 1000.0, Double.parseDouble(text("txtcurrentSpeed")), 1.5);
		// hms turns the shown time into seconds, which must match the register within one second.
		assertEquals(vehicle.register(186), hms(text("txttim")), 1);
		assertTrue(text("txtpower").endsWith("W"));

		host.tap("Settings");
		host.tap("Units");
		host.tap("Imperial (mile)");
		host.tap("Dashboard");
		host.idle(500);
		assertEquals("mph", text("txt_km_h"));
		total = vehicle.register(183) | vehicle.register(184) << 16;
		// Miles are the km figure times 0.621; for example, 66.536 km shows about 41.32.
		assertEquals(total / 1000.0 * 0.621, Double.parseDouble(text("txttotalDistance")), 0.02);
		// Fahrenheit is C * 9 / 5 + 32: a register of 250, which is 25.0 °C, shows 77.0.
		assertEquals(vehicle.register(187) / 10.0 * 9 / 5 + 32, Double.parseDouble(text("txttemperature").replace("°F", "")), 0.3);
	}

	/**
	 * Parses h:mm:ss into seconds: "01:02:03" gives 3600 + 120 + 3 = 3723.
	 */
	static int hms(String t) {
		String[] p = t.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	@Test
	public void lockAndSpeedLimitChangeTheVehicleAndTheIcons() throws Exception {
		Vehicle vehicle = ride(2);
		assertEquals(0x55, alpha("btn_state_lock"));
		host.tap("btn_lock");
		host.idle(500);
		// The mask keeps only the bit of value 2 in register 178, so other bits the vehicle sets
		// do not affect the check.
		assertEquals(2, vehicle.register(178) & 2);
		assertEquals(0xFF, alpha("btn_state_lock"));
		host.tap("btn_lock");
		host.idle(500);
		assertEquals(0, vehicle.register(178) & 2);
		assertEquals(0x55, alpha("btn_state_lock"));

		host.tap("btn_limitspeed");
		host.idle(500);
		assertEquals(1, vehicle.register(114));
		assertEquals(0xFF, alpha("btn_state_limitspeed"));
		host.tap("btn_limitspeed");
		host.idle(500);
		assertEquals(0, vehicle.register(114));
		assertEquals(0x55, alpha("btn_state_limitspeed"));
	}

	@Test
	public void errorCodeHelpOpensADialogPerCode() throws Exception {
		Vehicle vehicle = ride(3);
		host.tap("nb_error");
		assertTrue(host.texts().contains("Error codes"));
		host.item("nb_error_listView", 0);
		// The expected text joins the literal cause with the method text taken from the app's own
		// string resource.
		assertTrue(host.texts().contains("Possible cause:\nThe battery charge is too low for safe riding.\n\nWhat to do:\n"
				+ host.activity().getString(cn.valsaro.ninedroid.R.string.e_1_infor_meth)));
		host.tap("ly1btn1");
		assertFalse(host.texts().contains("Possible cause:"));
		vehicle.powerOff(); // the link drops while the help is open
		host.idle(300);
		assertEquals("The vehicle is not connected. Please connect it first.", ShadowToast.getTextOfLatestToast());
		// The title back button then leaves the help, and the dashboard's Total distance label
		// shows again.
		host.tap("nb_TitleBtnLeft");
		assertTrue(host.texts().contains("Total distance"));
	}
}
