/*
 * Drives the Other settings page of a connected simulated vehicle and checks each control twice:
 * first through the vehicle's registers, then by reopening the page so that it reads them back.
 * Switches write 1 when tapped or dragged across. The battery switch writes only after its
 * dialog's OK. Restart and power off refuse with the stand-still message until riderStepsOff has
 * moved the clock past the ride, and then they drop the connection. The listed helper then asks
 * the dashboard's connect list whether the vehicle shows up again.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import vehicle.Vehicle;

/** J19 other settings (types 1, 3): switches, big battery with its confirm, reboot and power off while standing still. */
public class OtherSettingsTest extends SettingsTestBase {
	/**
	 * The text that both restart and power off show while the rider is still on the vehicle; the
	 * tests look for it among the shown texts.
	 */
	static final String STAND_STILL = "Please get off the vehicle and let it stand still first.";

	@Test
	public void sleepAndBigBatteryOnlyOnceConfirmed() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		assertFalse(host.texts().contains("Free mode")); // only while remote-controlled
		host.tap("sleep_getoff_switch");
		assertEquals(1, vehicle.register(163));
		// The battery switch asks first. Cancel must leave the switch unchecked and register 164
		// at 0, so only OK writes it.
		host.tap("setting_battery_switch");
		assertTrue(host.texts().contains("Only switch this on when an extended battery is fitted. Continue?"));
		host.tap("Cancel");
		assertFalse(on("setting_battery_switch"));
		assertEquals(0, vehicle.register(164));
		host.tap("setting_battery_switch");
		host.tap("OK");
		assertEquals(1, vehicle.register(164));
		// Reopening makes the page read the registers anew, so these checked states come from the
		// vehicle and not from the earlier taps.
		reopen("Other settings");
		assertTrue(on("sleep_getoff_switch"));
		assertTrue(on("setting_battery_switch"));
	}

	@Test
	public void aSwitchDraggedAcrossTurnsOn() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		android.view.View sleep = view("sleep_getoff_switch");
		float w = sleep.getWidth(), y = sleep.getHeight() / 2f;
		host.drag("sleep_getoff_switch", w / 4, y, w * 3 / 4, y); // the thumb from the left end to the right
		// Lifting ends the drag. The switch must settle on the side where the thumb was left,
		// checked, and write 1 to register 163 just as a tap does.
		host.lift("sleep_getoff_switch");
		assertTrue(on("sleep_getoff_switch"));
		assertEquals(1, vehicle.register(163));
	}

	@Test
	public void freeModeWhileRemoteControlled() throws Exception {
		Vehicle vehicle = settings(1);
		// The Free mode row appears only under remote control (see the first test), so the rider
		// steps off first and control is started from the Control tab before Settings is opened
		// again.
		riderStepsOff();
		host.tap("Control");
		host.idle(1000);
		host.tap("btn_control");
		host.tap("Settings");
		open("Other settings");
		host.tap("sbFreeMode");
		assertEquals(1, vehicle.register(162));
		reopen("Other settings");
		assertTrue(on("sbFreeMode"));
	}

	/**
	 * Goes to the dashboard's connect list, idles a second and reports whether the vehicle's name
	 * is among the shown texts; it is expected true after a restart and false after power off.
	 */
	boolean listed(Vehicle vehicle) throws Exception {
		host.tap("Dashboard");
		host.tap("Connect");
		host.idle(1000);
		return host.texts().contains(vehicle.name());
	}

	@Test
	public void rebootOnlyWhileStandingStill() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		host.tap("Restart vehicle");
		assertTrue(host.texts().contains(STAND_STILL));
		host.tap("OK");
		riderStepsOff();
		host.tap("Restart vehicle"); // the page asks the vehicle, and shows what it knew before
		// This OK dismisses the stale stand-still message; by the next tap the page holds the
		// vehicle's fresh answer.
		host.tap("OK");
		host.tap("Restart vehicle");
		assertTrue(host.texts().contains("The vehicle will restart. Continue?"));
		host.tap("OK");
		// After OK the app has lost the vehicle, so the toast is the one shown when there is no
		// connection.
		assertEquals("The vehicle is not connected. Please connect it first.", toast());
		assertTrue(vehicle.register(186) < 5); // time since power-on starts again
		assertTrue(listed(vehicle));
	}

	@Test
	public void powerOffOnlyWhileStandingStill() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		host.tap("Power off vehicle");
		assertTrue(host.texts().contains(STAND_STILL));
		host.tap("OK");
		riderStepsOff();
		host.tap("Power off vehicle");
		host.tap("OK");
		host.tap("Power off vehicle");
		assertTrue(host.texts().contains("The vehicle will power off. Continue?"));
		host.tap("OK");
		assertEquals("The vehicle is not connected. Please connect it first.", toast());
		// A powered-off vehicle is not listed, which is what tells this outcome apart from a
		// restart.
		assertFalse(listed(vehicle));
	}
}
