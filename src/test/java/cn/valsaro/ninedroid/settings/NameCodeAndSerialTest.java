/*
 * Edits the Bluetooth name, pairing code and serial through the settings pages, checking the
 * vehicle's state and the toasts that refuse bad input. It also checks that the edit box drops
 * characters beyond what is allowed. Type 1 reaches these rows from "Other settings", and type 2
 * from index 7 of its own list.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import vehicle.Vehicle;

/** J20 Bluetooth name, J21 pairing code, J22 serial-number manager, and their refusals. */
public class NameCodeAndSerialTest extends SettingsTestBase {

	/** Type 2 opens them full-screen from its own "Other settings" list. */
	void otherSettingsOfTypeTwo(String row) throws Exception {
		host.item("nb_setting_listView", 7);
		host.tap(row);
	}

	@Test
	public void aNewBluetoothNameIsAdvertisedAfterRestart() throws Exception {
		Vehicle vehicle = settings(2);
		otherSettingsOfTypeTwo("Change Bluetooth name");
		host.keys("editText", "NOP2ABCD");
		host.tap("Save");
		assertEquals("Saved. The change takes effect after the vehicle restarts.", toast());
		// Powering off and bringing the vehicle back in range makes it advertise the saved name,
		// which the Connect scan list then shows.
		vehicle.powerOff();
		Vehicle.inRange(2);
		host.tap("Connect");
		host.idle(1000);
		assertTrue(host.texts().contains("NOP2ABCD"));
	}

	@Test
	public void aBluetoothNameOtherThanEightLettersOrDigitsIsRefused() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		host.tap("Bluetooth name");
		host.keys("editText", "AB12");
		host.tap("Save");
		// Four characters are refused on save.
		assertEquals("Enter the full number of letters or digits", toast());
		host.keys("editText", "cd3!");
		// Typing "cd3!" after "AB12" keeps "cd3" and drops the '!' with a toast, and the vehicle
		// keeps its name NVA10001.
		assertEquals("Only letters and digits, at most 8 characters.", toast());
		assertEquals("AB12cd3", text("editText"));
		assertEquals("NVA10001", vehicle.name());
	}

	@Test
	public void aPairingCodeShowsOnTheBasicInformationPage() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		host.tap("Pairing code");
		host.keys("editText", "654321");
		host.tap("Save");
		// Register 23 holds the first two digit characters, low byte first: '6' | '5' << 8 is 54 +
		// 53 * 256 = 13622.
		assertEquals('6' | '5' << 8, vehicle.register(23));
		host.tap("Details");
		open("Basic information");
		assertTrue(host.texts().contains("654321"));
	}

	@Test
	public void aPairingCodeOtherThanSixDigitsIsRefused() throws Exception {
		Vehicle vehicle = settings(2);
		otherSettingsOfTypeTwo("Pairing code");
		host.keys("editText", "12345");
		host.tap("Save");
		assertEquals("Enter the full number of letters or digits", toast());
		// Typing "67" after "12345" keeps only the 6, since the code stops at six digits and the
		// extra digit brings a toast.
		host.keys("editText", "67");
		assertEquals("The pairing code has 6 digits.", toast());
		assertEquals("123456", text("editText"));
		// Register 23 still holds '1' and '2', so the refused save wrote nothing.
		assertEquals('1' | '2' << 8, vehicle.register(23));
		host.back(); // to the device page: a link lost under a full-screen page is not handled (SlidingMenuFragment.updateDeviceFragment)
	}

	@Test
	public void theSerialNumberManagerShowsAndWritesTheSerial() throws Exception {
		Vehicle vehicle = settings(1);
		open("Other settings");
		open("Serial number");
		assertEquals("V1A15120C00123", text("tvSnValue"));
		assertEquals("123456", text("tvExtraCode"));
		host.keys("edtTargetSn", "V1A1512");
		host.tap("OK");
		// Seven characters are refused on OK.
		assertEquals("Enter 14 letters or digits", toast());
		// The second entry completes the fourteen characters V1A15120C00999, and register 22 then
		// holds '9' and '9', low byte first.
		host.keys("edtTargetSn", "0C00999");
		host.tap("OK");
		assertEquals('9' | '9' << 8, vehicle.register(22));
		open("Serial number");
		assertEquals("V1A15120C00999", text("tvSnValue"));
	}

	@Test
	public void nameAndSerialNeedNewEnoughFirmware() throws Exception {
		// The firmware is installed before the settings open, so the serial row is refused with a
		// toast and the page does not change.
		Vehicle.inRange(1).installFirmware(0x130);
		settings(1);
		open("Other settings");
		host.tap("Serial number");
		assertEquals("The vehicle firmware is too old for this function. Please update the firmware.", toast());
		assertTrue(host.texts().contains("Restart vehicle")); // still on the same page
	}
}
