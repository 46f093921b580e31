/*
 * Drives the test screen through the UI host: TestActivity is started over the running app, its
 * numbered commands are tapped, and register 214 of the simulated vehicle shows whether they
 * arrived. A type 3 vehicle gets a refusal toast, while a type 2 vehicle stores each command. The
 * last test sets the static BaseApplication.testMode flag so the test tab exists, and its finally
 * block resets the flag so later tests see a normal build.
 */
package cn.valsaro.ninedroid.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valsaro.ninedroid.AppTestBase;
import android.content.Intent;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.test.TestActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import vehicle.Vehicle;

/** J24 the test tab (a test build, type 2) and J42 the demo wheel's test commands (TestActivity). */
public class TestPageTest extends AppTestBase {

	void openTestActivity() throws Exception {
		host.activity().startActivity(new Intent(host.activity(), TestActivity.class));
		host.idle(300);
	}

	@Test
	public void testCommandsAreRefusedOnOtherVehicles() throws Exception {
		Vehicle vehicle = connect(3);
		openTestActivity();
		host.tap("Test 2");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该测试功能只能在Demo Wheel设备使用"));
		// Register 214 stays 0, so the refused command never reached the vehicle.
		assertEquals(0, vehicle.register(214));
	}

	@Test
	public void testCommandsReachTheDemoWheel() throws Exception {
		Vehicle vehicle = ride(2);
		openTestActivity();
		host.tap("Test 3");
		// The idle gives the written frame time to reach the vehicle before the register is read.
		host.idle(300);
		// The number in the command's label is what the vehicle stores: "Test 3" leaves 3, and
		// "Test 6" then overwrites it with 6.
		assertEquals(3, vehicle.register(214));
		host.tap("Test 6");
		host.idle(300);
		assertEquals(6, vehicle.register(214));
	}

	@Test
	public void testTabPlotsThePitchInATestBuild() throws Exception {
		BaseApplication.testMode = true;
		try {
			Vehicle vehicle = ride(2);
			host.tap("tvTest");
			host.idle(1500);
			// A non-empty first series means that at least one point was plotted during the 1.5 s
			// wait.
			assertFalse(((List<?>) RemoteControlTest.field(view("ccSpeedCurve"), "firstSeries")).isEmpty());
			// The tolerance of 100 allows for the pitch moving between the protocol's last read
			// and the vehicle's current register.
			assertEquals((short) vehicle.register(97), BaseApplication.deviceProtocol.readShortAt(97), 100); // what it plots
		} finally {
			BaseApplication.testMode = false;
		}
	}
}
