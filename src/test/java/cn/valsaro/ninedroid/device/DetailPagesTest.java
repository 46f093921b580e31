/*
 * Checks the Details pages by reading texts on screen: value takes the text after a row's title,
 * and number strips the units from it. For type 3, each of the seven pages opened from the list is
 * compared with the vehicle's registers; type 2 shows one page. The last test leaves each page
 * while the rider is on, runs the looper five minutes in the background and returns with the rider
 * off. It collects every value that no longer matches instead of stopping at the first.
 */
package cn.valsaro.ninedroid.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.valsaro.ninedroid.AppTestBase;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import vehicle.Vehicle;

/** J8: the seven information pages (types 1 and 3) and the one page of type 2 show the vehicle's values. */
public class DetailPagesTest extends AppTestBase {

	/** The value in the row under the title. */
	String value(String title) {
		List<String> texts = host.texts();
		// Relies on the value being the next text in screen order; a missing title gives indexOf
		// -1 and so returns the first text on screen.
		return texts.get(texts.indexOf(title) + 1);
	}

	double number(String title) {
		// Keeps digits, dots, colons and minus signs: "35.2°C" becomes 35.2 and "-1.50A" becomes
		// -1.50.
		return Double.parseDouble(value(title).replaceAll("[^0-9.:-]", ""));
	}

	void open(int row) throws Exception {
		host.item("nb_listView", row);
		host.idle(500);
	}

	@Test
	public void sevenPagesShowTheVehiclesRegisters() throws Exception {
		Vehicle vehicle = connect(3);
		host.tap("Details");
		open(0);
		assertEquals("V3C17110E00789", value("Serial number"));
		assertEquals("123456", value("Bluetooth pairing code"));
		assertEquals("V1.2.5", value("Firmware version"));
		host.back();
		open(1);
		assertEquals(vehicle.register(34) + "%", value("Battery level"));
		host.back();
		open(2);
		assertEquals("16.00Km/h", value("Normal maximum speed"));
		assertEquals("10.00Km/h", value("Speed limit"));
		host.back();
		open(3);
		String[] t = value("Total running time").split(":");
		// Running time is two 16-bit registers, low then high, compared in seconds within 2.
		int total = vehicle.register(50) | vehicle.register(51) << 16;
		assertEquals(total, Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]), 2);
		host.back();
		open(4);
		assertEquals(vehicle.register(62) / 10.0, number("Body temperature"), 0.2);
		host.back();
		open(5);
		assertEquals("12.05V", value("12 V supply voltage"));
		assertEquals("5.01V", value("5 V supply voltage"));
		// The (short) cast reads the register as signed 16-bit, so 65436 becomes -100 and is
		// compared as -1.00.
		assertEquals((short) vehicle.register(80) / 100.0, number("System current"), 0.5);
		host.back();
		open(6);
		assertEquals((short) vehicle.register(97) / 100.0, number("Pitch angle"), 0.5);
	}

	@Test
	public void typeTwoHasOnePageOfValues() throws Exception {
		Vehicle vehicle = ride(2);
		host.tap("Details");
		host.idle(1500);
		assertEquals("V2B16030D00456", value("Serial number"));
		assertEquals("V1.1.5", value("Firmware version"));
		assertEquals(vehicle.register(34) + "%", value("Battery level"));
		int mileage = vehicle.register(41) | vehicle.register(42) << 16;
		assertEquals(mileage / 1000.0, number("Total riding mileage"), 0.05);
	}

	/** Lets the vehicle run until its rider is on board (mode 2) or off it (mode 0). */
	void until(Vehicle vehicle, int mode) {
		// Allows up to 100 simulated seconds, idling the main looper directly so the vehicle's own
		// schedule advances.
		for (int i = 0; i < 100 && vehicle.register(179) != mode; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pagesFollowTheVehicleAfterTheAppReturns() throws Exception {
		Vehicle v = connect(3);
		host.tap("Details");
		String[] rows = { "Work mode", "Battery level", "Total riding mileage", "Total running time", "Body temperature", "System current", "Roll angle" };
		double[] within = { 0, 0, 0.05, 5, 0.2, 0.05, 0.05 };
		List<String> stale = new ArrayList<>();
		for (int page = 0; page < 7; page++) {
			// Waiting for an off and then an on makes each page open just after the rider gets on.
			until(v, 0);
			until(v, 2);
			open(page);
			host.idle(1000);
			host.home(); // the page is left riding, and shows it again minutes later with the rider off
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
			until(v, 2);
			until(v, 0);
			host.idle(1500);
			String[] t = value(rows[page]).split(":");
			// Page 0 shows a mode name, and its index in this list (0 for Standby, 2 for Riding
			// mode) is compared with register 31. Page 3 shows h:mm:ss, which is compared in
			// seconds; the other pages go through number.
			double shown = page == 0 ? Arrays.asList("Standby", "", "Riding mode").indexOf(t[0])
					: page == 3 ? Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]) : number(rows[page]);
			double[] held = { v.register(31), v.register(34), (v.register(41) | v.register(42) << 16) / 1000.0, v.register(50) | v.register(51) << 16,
					v.register(62) / 10.0, (short) v.register(80) / 100.0, (short) v.register(98) / 100.0 };
			if (Math.abs(shown - held[page]) > within[page]) stale.add(rows[page] + " " + shown + " for " + held[page]);
			host.back();
		}
		// Compared as a string so that a failure lists every stale row.
		assertEquals("[]", stale.toString());
	}
}
