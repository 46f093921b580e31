/*
 * Exercises the type 2 settings list: ride mode on its own page, and the switch and value rows
 * built into the list itself. Knock, brake lamp and light power (and super speed on the speed
 * page) share register 211, one bit each, so each assertion states the whole register. List rows
 * are recycled views, so one test hands a switch row's view and a value row's view to plain arrow
 * rows and checks that the extra widgets are hidden again.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import cn.valsaro.ninedroid.R;
import org.junit.Test;
import vehicle.Vehicle;

/** Type 2: J15 ride mode, J16 knock switch and brake lamp, J17 light power, J18 units on its settings list. */
public class TypeTwoSettingsTest extends SettingsTestBase {

	@Test
	public void rideModeReachesTheVehicleAndReadsBack() throws Exception {
		Vehicle vehicle = settings(2);
		open("Ride mode");
		assertEquals("5", text("tvValue"));
		host.seek("sbRideMode", 8);
		assertEquals(8, vehicle.register(210));
		reopen("Ride mode");
		assertEquals("8", text("tvValue"));
	}

	@Test
	public void knockSwitchAndBrakeLampChangeOneBitEachAndReadBack() throws Exception {
		Vehicle vehicle = settings(2);
		// The list's switches show their states only after it has read register 211, hence the
		// idle before the first check.
		host.idle(800);
		assertTrue(on("setting_switch")); // knock: r211 bit 0
		// The "#2" suffix picks the second view with this id, which here is the brake lamp row's
		// switch.
		assertTrue(on("setting_switch#2")); // brake lamp: r211 bit 1
		host.tap("setting_switch");
		// Knock off clears bit 0 of 0x3, leaving 0x2; brake lamp off then clears bit 1, leaving 0.
		assertEquals(0x2, vehicle.register(211));
		host.tap("setting_switch#2");
		assertEquals(0x0, vehicle.register(211));
		// Going to another page and back rebuilds the list, which then reads register 211 again.
		open("Speed settings");
		host.back();
		host.idle(800);
		assertFalse(on("setting_switch"));
		assertFalse(on("setting_switch#2"));
	}

	@Test
	public void aRowViewRecycledFromASwitchOrValueRowShowsOnlyTheArrow() throws Exception {
		settings(2);
		ListView list = (ListView) view("nb_setting_listView");
		ListAdapter rows = list.getAdapter();
		// Asking for row 0 with row 2's view as the view to reuse is what the list does when it
		// recycles; rows 0 and 1 must come out as plain arrow rows.
		View row0 = rows.getView(0, rows.getView(2, null, list), list); // the knock switch row's view, as the list recycles it
		View row1 = rows.getView(1, rows.getView(6, null, list), list); // the units row's view
		assertEquals(View.GONE, row0.findViewById(R.id.setting_switch).getVisibility());
		assertEquals(View.VISIBLE, row0.findViewById(R.id.ItemImage).getVisibility());
		assertEquals(View.GONE, row1.findViewById(R.id.ItemValue).getVisibility());
		assertEquals(View.VISIBLE, row1.findViewById(R.id.ItemImage).getVisibility());
	}

	@Test
	public void lightPowerIsOnWhileBitTwoIsClear() throws Exception {
		Vehicle vehicle = settings(2);
		// Row 7 opens the light power page, whose one switch also has the id setting_switch.
		host.item("nb_setting_listView", 7);
		host.idle(800);
		assertTrue(host.texts().contains("Light power"));
		// The switch reads checked while bit 2 is clear. Turning it off from 0x3 sets bit 2,
		// giving 0x7.
		assertTrue(on("setting_switch"));
		host.tap("setting_switch");
		assertEquals(0x3 | 0x4, vehicle.register(211));
		host.back();
		host.item("nb_setting_listView", 7);
		host.idle(800);
		assertFalse(on("setting_switch"));
	}

	@Test
	public void unitsFromItsSettingsListReachTheDashboard() throws Exception {
		settings(2);
		host.tap("Units");
		// The choice shows at once as the row's value, and the dashboard's unit label follows it.
		host.tap("Imperial (mile)");
		assertTrue(host.texts().contains("Imperial (mile)"));
		host.tap("Dashboard");
		host.idle(500);
		assertEquals("mph", text("txt_km_h"));
		host.tap("Settings");
		host.tap("Units");
		host.tap("Metric (km)");
		host.tap("Dashboard");
		host.idle(500);
		assertEquals("km/h", text("txt_km_h"));
	}
}
