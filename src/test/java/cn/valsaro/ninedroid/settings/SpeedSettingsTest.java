/*
 * Picks speeds from the speed page's lists and checks both the registers and the reopened page.
 * Speeds are shown in whole km/h and written as thousandths, so 15 goes to register 115 as 15000.
 * Type 2 has no maximum speed row; instead it has a super speed switch that sets one bit of
 * register 211.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import vehicle.Vehicle;

/** J9: normal speed and speed limit (types 1, 3), speed limit and super speed (type 2). */
public class SpeedSettingsTest extends SettingsTestBase {

	@Test
	public void normalSpeedAndLimitReachTheVehicleAndReadBack() throws Exception {
		Vehicle vehicle = settings(1);
		open("Speed settings");
		assertEquals("20Km/h", text("item_speedvalue1"));
		assertEquals("10Km/h", text("item_speedvalue2"));
		host.tap("Maximum speed");
		host.tap("15");
		host.tap("Limited speed");
		host.tap("9");
		assertEquals(15000, vehicle.register(115));
		assertEquals(9000, vehicle.register(116));
		reopen("Speed settings");
		assertEquals("15Km/h", text("item_speedvalue1"));
		assertEquals("9Km/h", text("item_speedvalue2"));
		// A second round after reopening checks that the page writes again once it has read the
		// vehicle's values.
		host.tap("Maximum speed");
		host.tap("12");
		host.tap("Limited speed");
		host.tap("6");
		reopen("Speed settings");
		assertEquals("12Km/h", text("item_speedvalue1"));
		assertEquals("6Km/h", text("item_speedvalue2"));
	}

	@Test
	public void limitAndSuperSpeedOnTypeTwo() throws Exception {
		Vehicle vehicle = settings(2);
		open("Speed settings");
		assertFalse(host.texts().contains("Maximum speed"));
		assertFalse(on("super_speed"));
		host.tap("super_speed");
		// Register 211 starts with bits 0 and 1 set (0x3, as in the type 2 tests); super speed
		// adds bit 3, 0x8, giving 11.
		assertEquals(0x3 | 0x8, vehicle.register(211));
		host.tap("Limited speed");
		host.tap("8");
		assertEquals(8000, vehicle.register(116));
		reopen("Speed settings");
		assertTrue(on("super_speed"));
		assertEquals("8Km/h", text("item_speedvalue2"));
	}
}
