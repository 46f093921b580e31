/*
 * Runs the firmware update against the stub vendor server, from the version check after connecting
 * to the flashing of a simulated vehicle's parts. Type 1 on an older controller is offered the
 * server's release. Type 2 gets its own controller image, and type 3 gets images bundled as raw
 * resources. A vehicle listed as a test device in version.json is offered the test build, and its
 * release button offers the released one. Flashing needs the confirmed download, then the lock,
 * then Update. vehicle.firmware keeps each image it took under a number, so the tests compare
 * those images byte for byte with the server's files. serverAsBefore restores the server's folder
 * and restarts the server after each test.
 */
package cn.valsaro.ninedroid.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stub.server.VendorServer;
import vehicle.Vehicle;

/** J2 and J25: the version check after connecting, the firmware page, and flashing the vehicle. */
public class FirmwareUpdateTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by each test from connect, so that its firmware map can be checked after the flash.
	 */
	Vehicle vehicle;

	@After
	public void serverAsBefore() throws Exception {
		VendorServer.dataDir = AppUpdateTest.DATA;
		VendorServer.start();
	}

	String string(int id) {
		return host.activity().getString(id);
	}

	/**
	 * Reads from whatever folder the server serves now, so a test that changed the folder compares
	 * against its own copy.
	 */
	byte[] server(String file) throws Exception {
		return Files.readAllBytes(new File(VendorServer.dataDir, "appdownload/" + file).toPath());
	}

	/** The confirmed download of the package, the vehicle locked, then Update. */
	void downloadLockAndFlash() throws Exception {
		// The first OK confirms the download and the second the warning that follows it; the lock
		// must come before Update.
		host.tap(string(R.string.sure));
		waitFor(string(R.string.nb_warning_update_fm));
		host.tap(string(R.string.sure));
		host.tap("up_btn_lock");
		host.tap("up_btn_fmupdate");
	}

	/** After the flash, the page opened again from its settings row reads the version the vehicle now runs. */
	void reopenedPageSaysUpToDate(int row, String version) throws Exception {
		// This OK dismisses the success message; the settings row to reopen differs by type, 6 for
		// type 1 and 8 for type 2.
		host.tap(string(R.string.sure));
		host.tap("Settings");
		host.item("nb_setting_listView", row);
		waitFor(string(R.string.current_fm_new));
		// The info text starts with the current-version line, so after the flash it must name the
		// version just installed.
		assertTrue(text("et_show_updateInfo").startsWith(string(R.string.valsaro_version) + version + "\n"));
	}

	@Test
	public void olderVehicleIsOfferedTheServersFirmwareAndFlashedOnceLocked() throws Exception {
		vehicle = connect(1);
		waitFor(string(R.string.nb_warning_download_fm));
		// The whole text is the current version line, the latest version line, a blank line and
		// the server's release notes.
		assertEquals(string(R.string.valsaro_version) + "V1.3.8\n" + string(R.string.valsaro_latestversion) + "V1.4.0\n\n"
				+ new String(server("Vendor/v1.4.0/EGVersion.txt"), "UTF-8"), text("et_show_updateInfo"));
		host.tap(string(R.string.sure));
		waitFor(string(R.string.nb_warning_update_fm));
		host.tap(string(R.string.sure));
		host.tap("up_btn_fmupdate"); // still unlocked
		// An unlocked vehicle gets the lock prompt and receives no image.
		waitFor(string(R.string.setting_sensor_lock));
		assertTrue(vehicle.firmware.isEmpty());
		assertFalse(BaseApplication.isUpdating()); // back leaves the page again
		host.tap(string(R.string.sure));
		host.tap("up_btn_lock");
		host.tap("up_btn_fmupdate");
		waitFor(string(R.string.nb_update_sucess));
		// The asserts pair each server image with its number in the vehicle's map: dashboard 7,
		// AHRS 4, controller 6.
		assertArrayEquals(server("Vendor/v1.4.0/V6_DashboardV274.bin"), vehicle.firmware.get(7));
		assertArrayEquals(server("Vendor/v1.4.0/V6_AhrsV293.bin"), vehicle.firmware.get(4));
		assertArrayEquals(server("Vendor/v1.4.0/V6_ControllerV1.4.0.bin"), vehicle.firmware.get(6));
		assertEquals(3, vehicle.firmware.size()); // the driver is up to date
		reopenedPageSaysUpToDate(6, "V1.4.0");
	}

	@Test
	public void valsaroOneGetsItsControllerImage() throws Exception {
		vehicle = connect(2);
		waitFor(string(R.string.nb_warning_download_fm));
		downloadLockAndFlash();
		waitFor(string(R.string.nb_update_sucess));
		assertArrayEquals(server("VendorOne/v1.2.0/V6_OneV1.2.0.bin"), vehicle.firmware.get(9));
		reopenedPageSaysUpToDate(8, "V1.2.0");
	}

	@Test
	public void miniGetsTheBuiltInImagesFromTheSettings() throws Exception {
		vehicle = connect(3);
		host.tap("Settings");
		host.tap(string(R.string.information_item_updateFm));
		host.tap("up_btn_lock");
		host.tap("up_btn_fmupdate");
		waitFor(string(R.string.nb_update_sucess));
		// These images come from the app's raw resources, not from the server, and go to numbers
		// 10 to 12 in this order.
		int[] raw = { R.raw.mini_driver_v015, R.raw.mini_ble_v015, R.raw.mini_bms_v020 };
		for (int i = 0; i < 3; i++)
			assertArrayEquals(host.activity().getResources().openRawResource(raw[i]).readAllBytes(), vehicle.firmware.get(10 + i));
	}

	@Test
	public void testVehicleGetsTheTestBuildAndTheReleaseButtonTheReleasedNotes() throws Exception {
		File data = AppUpdateTest.serverData(tmp);
		File json = new File(data, "appdownload/Vendor/version.json");
		// Swapping one listed serial for this vehicle's serial in the copied version.json makes
		// the vehicle a listed test device.
		Files.write(json.toPath(), new String(Files.readAllBytes(json.toPath()), "UTF-8").replace("N1OEA1402A0001", "V1A15120C00123").getBytes("UTF-8"));
		vehicle = connect(1);
		waitFor(string(R.string.nb_warning_download_test_fm));
		assertTrue(text("et_show_updateInfo").endsWith(new String(server("Vendor/v1.4.1t/EGVersion.txt"), "UTF-8")));
		// Cancelling the test build and tapping the release button brings up the release offer,
		// which must end with v1.4.0's notes.
		host.tap(string(R.string.cancel));
		host.tap("imgReleaseVersion");
		waitFor(string(R.string.nb_warning_lastest_release_fm));
		assertTrue(text("et_show_updateInfo").endsWith(new String(server("Vendor/v1.4.0/EGVersion.txt"), "UTF-8")));
	}

	/** A listed test vehicle on the released controller 1.4.0 (AHRS 1.1.8, driver 1.2.0, dashboard 1.0.5) taps the release button. */
	void releaseButtonOffersTheReleasedFirmware(String released, String test) throws Exception {
		File data = AppUpdateTest.serverData(tmp);
		Files.write(new File(data, "appdownload/Vendor/version.json").toPath(), ("{\"TestDevice\": [{\"serial\": \"V1A15120C00123\"}], \"NormalVersion\": {\"CtrlVersionCode\": [\"140\", 1], "
				+ "\"AhrsVersionCode\": [\"118\", 1], " + released + "}, \"TestVersion\": {\"CtrlVersionCode\": [\"141\", 2]" + test + "}}").getBytes("UTF-8"));
		// Set before connect, so the app reads the released controller version from the vehicle at
		// the check.
		Vehicle.inRange(1).installFirmware(0x140);
		vehicle = connect(1);
		waitFor(string(R.string.nb_warning_download_test_fm));
		host.tap(string(R.string.cancel));
		host.tap("imgReleaseVersion");
		waitFor(string(R.string.nb_warning_lastest_release_fm));
	}

	@Test
	public void releaseButtonOffersAReleasedDriverTheTestBuildLacks() throws Exception {
		// The released driver 121 is newer than the vehicle's 1.2.0 and missing from the test
		// build.
		releaseButtonOffersTheReleasedFirmware("\"DriverVersionCode\": [\"121\", 1], \"DashboardVersionCode\": [\"105\", 1]", ", \"DashboardVersionCode\": [\"105\", 1]");
	}

	@Test
	public void releaseButtonOffersAReleasedDashboardTheTestBuildLacks() throws Exception {
		// Here the released dashboard 112 is newer than 1.0.5, and the test build lists only the
		// driver, at the same 120.
		releaseButtonOffersTheReleasedFirmware("\"DriverVersionCode\": [\"120\", 1], \"DashboardVersionCode\": [\"112\", 1]", ", \"DriverVersionCode\": [\"120\", 1]");
	}

	@Test
	public void unreadablePackageIsRefusedByTheVehicle() throws Exception {
		File data = AppUpdateTest.serverData(tmp);
		// Seeded random bytes give the same 700-byte file on every run, and that file is no
		// readable package.
		byte[] noise = new byte[700];
		new java.util.Random(7).nextBytes(noise);
		Files.write(new File(data, "appdownload/Vendor/v1.4.0/V6_ControllerV1.4.0.zip").toPath(), noise);
		vehicle = connect(1);
		waitFor(string(R.string.nb_warning_download_fm));
		downloadLockAndFlash();
		// The vehicle refuses the package, and no image is kept.
		waitFor(string(R.string.nb_upahrs_false));
		assertTrue(vehicle.firmware.isEmpty());
	}

	@Test
	public void serverDownOffersToTryAgain() throws Exception {
		VendorServer.stop();
		vehicle = connect(1);
		host.tap("Settings");
		host.tap(string(R.string.information_item_updateFm));
		// With the server stopped, the firmware page offers to try again instead of showing a
		// version.
		waitFor("Network happened error.Do you want try again?");
	}
}
