/*
 * Sets the sound page's two volumes, its alarm switch and the power-on code, then checks the
 * registers and the reopened page. The 7-digit code is stored across registers 129 to 132. A code
 * of the wrong length is refused before anything is written.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import vehicle.Vehicle;

/** J12 sound: volumes, backward alarm and the 7-digit power-on code (types 1, 3). */
public class SoundSettingsTest extends SettingsTestBase {

	@Test
	public void volumesAlarmAndPowerOnCodeReachTheVehicleAndReadBack() throws Exception {
		Vehicle vehicle = settings(1);
		open("Sound settings");
		assertEquals("1234567", text("sound_syllable_value"));
		assertEquals("5", text("soundValue1"));
		assertTrue(on("alarm_switch"));
		host.seek("seekbar_sound1", 30);
		host.seek("seekbar_sound2", 70);
		host.tap("alarm_switch");
		host.tap("Power-on tune");
		host.keys("Enter 7 digits", "9876543");
		host.tap("OK");
		assertEquals(30, vehicle.register(133));
		assertEquals(70, vehicle.register(135));
		assertEquals(1, vehicle.register(136));
		// The code is stored two digits to a register, with the earlier digit in the low byte:
		// 9876543 puts 9 | 8 << 8 in register 129, and its seventh digit, 3, sits alone in
		// register 132.
		assertEquals(8 << 8 | 9, vehicle.register(129));
		assertEquals(3, vehicle.register(132));
		reopen("Sound settings");
		assertEquals("9876543", text("sound_syllable_value"));
		assertEquals("30", text("soundValue1"));
		assertEquals("70", text("soundValue2"));
		assertFalse(on("alarm_switch"));
	}

	@Test
	public void aPowerOnCodeOfTheWrongLengthIsRefused() throws Exception {
		Vehicle vehicle = settings(1);
		open("Sound settings");
		host.tap("Power-on tune");
		host.keys("Enter 7 digits", "12345");
		host.tap("OK");
		assertEquals("Enter 7 digits", toast());
		// The refused 5-digit code leaves the stored 1234567, so register 129 still reads 1 | 2 <<
		// 8.
		assertEquals(2 << 8 | 1, vehicle.register(129));
		host.tap("Power-on tune");
		// The field stops at the seventh digit as the keys are typed and shows a toast, so it
		// holds 9876543 without any OK.
		host.keys("Enter 7 digits", "98765432");
		assertEquals("At most 7 digits.", toast());
		assertTrue(host.texts().contains("9876543"));
	}
}
