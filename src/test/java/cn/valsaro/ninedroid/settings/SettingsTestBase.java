/*
 * Gives the settings tests a vehicle of a chosen type, with the app on its Settings tab, plus the
 * moves they repeat. These are opening a page and idling long enough for the page to read the
 * vehicle, reading switch states and toasts, and moving the main looper's clock past the ride.
 */
package cn.valsaro.ninedroid.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import cn.valsaro.ninedroid.AppTestBase;
import java.time.Duration;
import org.robolectric.shadows.ShadowToast;
import vehicle.Vehicle;

/** The app connected to a vehicle and on its Settings tab. */
abstract class SettingsTestBase extends AppTestBase {
	Vehicle settings(int type) throws Exception {
		Vehicle vehicle = ride(type);
		host.tap("Settings");
		return vehicle;
	}

	/** Opens a page from the settings list and lets it read the vehicle. */
	void open(String row) throws Exception {
		host.tap(row);
		// 1.2 s of idle lets the page's reads of the vehicle come back before the test looks at
		// it.
		host.idle(1200);
	}

	/** Leaves the page and opens it again, so that it reads the vehicle anew. */
	void reopen(String row) throws Exception {
		host.back();
		open(row);
	}

	boolean on(String id) {
		return ((CompoundButton) view(id)).isChecked();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rider rides for 60 s after power-on, then steps off. */
	void riderStepsOff() {
		// 62 s covers the 60 s ride after power-on with 2 s to spare, on the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
	}
}
