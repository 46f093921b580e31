/*
 * Changes the light settings through the UI of a type 1 and a type 2 vehicle opened by
 * SettingsTestBase. Each test checks the registers the changes write, then reopens the page to
 * check the values read back from the vehicle.
 */
package cn.valsaro.ninedroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.Spinner;
import org.junit.Test;
import vehicle.Vehicle;

/** J10 lights (types 1, 3) and J11 colour lights and light model (type 2). */
public class LightSettingsTest extends SettingsTestBase {

	@Test
	public void frontAndHandleLightsReachTheVehicleAndReadBack() throws Exception {
		// The vehicle starts with the front light always on with a 2 s cycle, brightness 80, and
		// the handle light off at 60.
		Vehicle vehicle = settings(1);
		open("Light settings");
		assertEquals("Always on", text("item_fontlight_mode_state"));
		assertEquals("2 s", text("fontlight_cycle_value"));
		assertEquals("80", text("lightValue1"));
		assertEquals("Off", text("handlight_state"));
		assertEquals("60", text("lightValue2"));
		host.tap("Front light mode");
		host.tap("Breathing");
		host.tap("Front light cycle (s)");
		host.tap("3");
		host.tap("Handle light mode");
		host.tap("Flashing");
		host.tap("frontlight_switch1");
		host.seek("seekbar2", 40);
		// Breathing is stored as 2 in 144, the 3 s cycle in 145, Flashing as 3 in 147, and the
		// handle slider's 40 in 149.
		assertEquals(2, vehicle.register(144));
		assertEquals(3, vehicle.register(145));
		// After front light switch 1 is turned on, register 146 holds 101, which the reopened page
		// shows as its value.
		assertEquals(101, vehicle.register(146));
		assertEquals(3, vehicle.register(147));
		assertEquals(40, vehicle.register(149));
		reopen("Light settings");
		assertEquals("Breathing", text("item_fontlight_mode_state"));
		assertEquals("3 s", text("fontlight_cycle_value"));
		assertTrue(on("frontlight_switch1"));
		assertEquals("101", text("lightValue1"));
		assertEquals("Flashing", text("handlight_state"));
		assertFalse(on("frontlight_switch2"));
		assertEquals("40", text("lightValue2"));
	}

	int colour(String slot) {
		// The slot's colour is read from the fill of its GradientDrawable.
		return ((GradientDrawable) ((ImageView) view(slot)).getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void colourSlotAndLightModelOnTypeTwo() throws Exception {
		Vehicle vehicle = settings(2);
		open("Light settings");
		assertEquals(Color.RED, colour("img_one_light_color_01")); // hue 0, full saturation and value
		host.tap("ll_light_color_02");
		host.tap("btn_blue");
		// The hue is scaled from 0 to 360 into 0 to 240 in the high byte, so blue at 240 gives
		// 160, and 160 << 8 | 240 is 41200.
		assertEquals(240 * 240 / 360 << 8 | 240, vehicle.register(202));
		assertEquals(120 << 8, vehicle.register(203));
		// Choosing index 3 of the light_model spinner writes 3 to register 198, and the reopened
		// spinner shows "Colour cycle".
		host.item("light_model", 3);
		assertEquals(3, vehicle.register(198));
		reopen("Light settings");
		assertEquals(Color.BLUE, colour("img_one_light_color_02"));
		assertEquals("Colour cycle", ((Spinner) view("light_model")).getSelectedItem());
	}
}
