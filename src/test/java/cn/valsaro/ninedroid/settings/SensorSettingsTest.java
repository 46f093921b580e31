/*
 * Checks the sensor page: one-foot mode and steering sensitivity write their registers and read
 * back, and calibration is refused until the vehicle is locked. lockAndReturn leaves the page,
 * locks from the dashboard and opens the page again, because the page learns of the lock only when
 * it opens. A calibration shows as register 98 going from its standing offset to 0, on type 1 and
 * on type 2 alike.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import vehicle.Vehicle;

/** J13 sensors and steering with the calibration prompt (types 1, 3), J14 sensor calibration (type 2). */
public class SensorSettingsTest extends SettingsTestBase {

	@Test
	public void oneFootAndSteeringSensitivityReachTheVehicleAndReadBack() throws Exception {
		Vehicle vehicle = settings(1);
		open("Sensor settings");
		assertEquals("50", text("steeringsensitivityValue"));
		assertFalse(on("sbOneFoot"));
		host.tap("sbOneFoot");
		host.seek("steeringsensitivity_seekbar", 30);
		assertEquals(1, vehicle.register(165));
		assertEquals(30, vehicle.register(161));
		reopen("Sensor settings");
		assertTrue(on("sbOneFoot"));
		assertEquals("30", text("steeringsensitivityValue"));
		// The switch replaces the slider's 30 with 101 in register 161, and the reopened page
		// shows 101 as the value.
		host.tap("steeringsensitivity_switch");
		assertEquals(101, vehicle.register(161));
		reopen("Sensor settings");
		assertTrue(on("steeringsensitivity_switch"));
		assertEquals("101", text("steeringsensitivityValue"));
	}

	/** Locks the vehicle from the dashboard and comes back to the sensor page. */
	void lockAndReturn(String sensorPage) throws Exception {
		host.back();
		host.tap("Dashboard");
		host.tap("Lock");
		// The second of idling lets the lock reach the vehicle before the page is opened again.
		host.idle(1000);
		host.tap("Settings");
		open(sensorPage);
	}

	@Test
	public void calibrationOnlyOnceLocked() throws Exception {
		Vehicle vehicle = settings(1);
		open("Sensor settings");
		host.tap("Sensor mode");
		assertTrue(host.texts().contains("Please lock the vehicle and place it on level ground first."));
		host.tap("OK");
		lockAndReturn("Sensor settings");
		// The short cast reads the 16-bit register as signed, so a negative offset compares as
		// -80.
		assertEquals(-80, (short) vehicle.register(98)); // the roll sensor's offset, standing still
		host.tap("Sensor mode");
		assertTrue(host.texts().contains("Keep the vehicle still on level ground. Calibrate the sensors now?"));
		host.tap("OK");
		assertEquals(0, vehicle.register(98));
	}

	@Test
	public void calibrationOnTypeTwoOnlyOnceLocked() throws Exception {
		// Type 2 names the row Sensor calibration but shows the same prompts and clears the same
		// register.
		Vehicle vehicle = settings(2);
		open("Sensor settings");
		host.tap("Sensor calibration");
		assertTrue(host.texts().contains("Please lock the vehicle and place it on level ground first."));
		host.tap("OK");
		lockAndReturn("Sensor settings");
		host.tap("Sensor calibration");
		assertTrue(host.texts().contains("Keep the vehicle still on level ground. Calibrate the sensors now?"));
		host.tap("OK");
		assertEquals(0, vehicle.register(98));
	}
}
