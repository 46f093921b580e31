/*
 * Drives the Control tab of types 1 and 3: the control switch, joystick drags, the maximum-speed
 * seekbar and the lock must reach the vehicle's registers. The speed curve must take one point per
 * second, stop when its page is left and keep fractional values. The rider must first step off,
 * which the tests reach by running the main looper 62 seconds after connecting. Old firmware and a
 * rider on board are refused with a message.
 */
package cn.valsaro.ninedroid.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.valsaro.ninedroid.AppTestBase;
import android.os.Looper;
import android.view.ViewGroup;
import cn.valsaro.ninedroid.view.CurveChart;
import java.time.Duration;
import java.util.List;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import vehicle.Vehicle;

/** J23: remote control of types 1 and 3, and what it refuses. */
public class RemoteControlTest extends AppTestBase {

	@Test
	public void controlJoystickMaxSpeedAndLockReachTheVehicle() throws Exception {
		Vehicle vehicle = ride(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the rider steps off
		host.tap("Control");
		host.idle(1000);
		assertEquals("6.0km/h", text("txt_max_value"));

		host.tap("btn_control");
		host.idle(500);
		// The control switch sets the bit of value 0x10 in register 178, and the second tap below
		// clears it.
		assertEquals(0x10, vehicle.register(178) & 0x10);
		host.drag("nb_imgRemote", 130, 130, 130, 60); // the stick 70 px forward
		host.idle(500);
		// Evaluated in Java integer order: 6000 / 2 = 3000, times 70 is 210000, over 300 is 700.
		assertEquals(6000 / 2 * 70 / 300, vehicle.register(124));
		assertEquals(0, vehicle.register(123));
		host.seek("seekbar_max_value", 40);
		// Seekbar position 40 gives a register of 7000, shown as 7.0km/h.
		assertEquals(7000, vehicle.register(125));
		assertEquals("7.0km/h", text("txt_max_value"));
		host.idle(1500);
		assertTrue(vehicle.register(181) > 0); // it rolls
		// firstSeries is read by reflection and must hold points once the vehicle rolls.
		assertFalse(((List<?>) field(view("ccSpeedCurve"), "firstSeries")).isEmpty());
		host.lift("nb_imgRemote");
		host.idle(500);
		assertEquals(0, vehicle.register(124));
		host.tap("btn_control");
		host.idle(500);
		assertEquals(0, vehicle.register(178) & 0x10);

		host.tap("btn_lock");
		host.idle(500);
		assertEquals(2, vehicle.register(178) & 2);
		host.tap("btn_lock");
		host.idle(500);
		assertEquals(0, vehicle.register(178) & 2);
	}

	/**
	 * Reads a field declared on the object's own class only, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The speed curve's series, from the chart view on the page. */
	XYSeries series() throws Exception {
		// Takes the first child of l1 as the chart view, and the first series of its dataset as
		// the speed curve.
		return ((XYMultipleSeriesDataset) field(((ViewGroup) view("l1")).getChildAt(0), "dataset")).getSeries()[0];
	}

	@Test
	public void speedCurveKeepsFractionsAsItScrolls() throws Exception {
		connect(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the rider steps off
		host.tap("Control");
		host.idle(1000);
		host.tap("btn_control");
		host.drag("nb_imgRemote", 130, 130, 130, 60); // it rolls at 700 of 6000, plotted as 0.58
		boolean kept = false; // a point behind the newest keeps its fraction
		for (int n = 0; n < 25 && !kept; n++) {
			host.idle(200);
			XYSeries series = series();
			// Any later point whose y is not a whole number proves that fractions survive the
			// scroll; the outer loop polls up to 25 times at 200 ms.
			for (int i = 1; i < series.getItemCount(); i++)
				kept |= series.getY(i) != Math.rint(series.getY(i));
		}
		assertTrue(kept);
	}

	@Test
	public void speedCurveStopsWithItsPage() throws Exception {
		connect(3);
		host.tap("Control");
		host.idle(1000);
		XYSeries series = series();
		host.tap("Details");
		host.idle(500);
		// Counted after leaving the page; 1.5 seconds later the count must not have grown.
		int points = series.getItemCount();
		host.idle(1500);
		assertEquals(points, series.getItemCount());
	}

	@Test
	public void speedCurveTakesOnePointASecond() throws Exception {
		connect(3);
		host.tap("Control");
		waitFor("6.0km/h");
		host.idle(1000);
		List<?> points = (List<?>) field(view("ccSpeedCurve"), "firstSeries");
		int before = points.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two simulated seconds must add exactly two points.
		assertEquals(before + 2, points.size());
	}

	@Test
	public void zeroLineLiesWherePointsOfZeroArePlotted() throws Exception {
		CurveChart chart = new CurveChart(host.activity());
		chart.setRange(-20, 40);
		chart.addPrimaryValue(0);
		int y = ((android.graphics.Point) ((List<?>) field(chart, "firstSeries")).get(0)).y;
		// The plotted zero must sit at topMargin + zeroLineY, within half the line's stroke width.
		assertEquals(y, (int) field(chart, "topMargin") + (int) field(chart, "zeroLineY"), (int) field(chart, "lineStrokeWidth") / 2);
	}

	@Test
	public void oldFirmwareAndARiderOnBoardAreRefused() throws Exception {
		// The firmware is installed before connecting, so the app reads the old version at connect
		// time.
		Vehicle.inRange(3).installFirmware(0x123);
		Vehicle vehicle = connect(3);
		host.tap("Control");
		waitFor("The vehicle firmware is too old for remote control. Please update the firmware first.");
		host.tap("OK");
		// No time is given for the rider to step off here, so the switch is refused and the
		// control bit stays clear.
		host.tap("btn_control");
		host.idle(300);
		assertTrue(host.texts().contains("Please get off the vehicle first."));
		assertEquals(0, vehicle.register(178) & 0x10);
	}
}
