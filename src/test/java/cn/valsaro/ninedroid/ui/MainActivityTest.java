/*
 * Checks that the main activity keeps two fragment containers apart. The dashboard fills
 * devices_frame at start, menu items swap content_frame, and settings pages are pushed onto
 * devices_frame, where back pops them. At the root, back must warn once and close the activity on
 * the second press.
 */
package cn.valsaro.ninedroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.R;
import stub.host.Host;
import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	/**
	 * Returns the fragment that the activity's support fragment manager holds in the given
	 * container.
	 */
	Fragment fragmentIn(int container) {
		return ((MainActivity) host.activity()).getSupportFragmentManager().findFragmentById(container);
	}

	@Test
	public void startsWithMenuAndDashboardAndSwitchesContent() throws Exception {
		assertTrue(fragmentIn(R.id.devices_frame) instanceof DashboardFragment);
		host.tap("ivTitleBtnLeft");
		assertTrue(((MainActivity) host.activity()).getSlidingMenu().isMenuShowing());
		host.tap("item_more");
		assertTrue(fragmentIn(R.id.content_frame) instanceof SettingFragment);
		// The content page's left title button reopens the menu, so another item can be chosen.
		host.tap("nb_TitleBtnLeft");
		host.tap("item_device");
		assertTrue(fragmentIn(R.id.content_frame) instanceof NinedroidDeviceFragment);
	}

	@Test
	public void backPopsAPushedScreenThenAsksOnceBeforeExit() throws Exception {
		host.tap("Settings");
		host.tap("Speed settings");
		assertTrue(fragmentIn(R.id.devices_frame) instanceof SpeedSettingFragment);
		host.back();
		assertTrue(host.texts().contains("Speed settings"));
		host.back();
		// The first back at the root only warns; the activity stays open.
		assertFalse(host.activity().isFinishing());
		try {
			// The host throws Host.Closed when back closes the activity, and that is the only way
			// this test passes.
			host.back();
		} catch (Host.Closed closed) {
			return;
		}
		throw new AssertionError("the second back at the root should close the app");
	}
}
