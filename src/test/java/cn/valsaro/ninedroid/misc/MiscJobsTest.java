/*
 * Reaches the side features from the sliding menu as a user would: the forum web view, shake to
 * share, screenshots, skin, about and the instruction pager. Each test taps named views through
 * host and then checks one of three things: intents collected in host.outside, files on external
 * storage and shared preferences, or drawn pixels. Native graphics mode makes draw calls produce
 * real pixels, which the screenshot decoding and filledDot need. openMore and chosen are the
 * shared steps.
 */
package cn.valsaro.ninedroid.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.ui.InstructionActivity;
import java.io.File;
import java.io.FileInputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forum, shake to share, screenshot, skin, about and instructions, as a user reaches them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscJobsTest extends AppTestBase {

	/**
	 * The left title button opens the sliding menu, and item_more then opens the page with the
	 * shake switch, skin, and about rows.
	 */
	void openMore() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
	}

	/**
	 * Fails unless the intent is a chooser, then returns the wrapped intent from EXTRA_INTENT,
	 * which is what the tests compare.
	 */
	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	@Config(qualifiers = "zh")
	public void forumBrowsesAndHandsMediaAndTheBrowserToChoosers() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_community");
		WebView web = host.webView();
		assertEquals("http://forum.example", web.getUrl());
		// A followed link moves the web view to the thread, so prev and next have one step of
		// history to walk.
		host.link("http://forum.example/thread-1.html");
		host.touch("empty"); // the menu hides itself; a touch on the strip brings it back
		// Prev returns to the forum root, and next moves forward to the thread again.
		host.tap("mc_prev");
		assertEquals("http://forum.example", web.getUrl());
		host.tap("mc_next");
		assertEquals("http://forum.example/thread-1.html", web.getUrl());
		host.tap("mc_refr");
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// A media link does not navigate, because the URL stays on the thread. The video goes out
		// through a chooser instead, which becomes the first outside intent.
		host.link("http://forum.example/ride.mp4");
		assertEquals("http://forum.example/thread-1.html", web.getUrl());
		assertEquals(Uri.parse("http://forum.example/ride.mp4"), chosen(host.outside.get(0)).getData());
		host.tap("mc_fenx");
		// The share menu's "Open in browser" hands the current thread URL to a second chooser, at
		// index 1 of outside.
		host.tap("Open in browser");
		assertEquals(Uri.parse("http://forum.example/thread-1.html"), chosen(host.outside.get(1)).getData());
	}

	@Test
	@Config(qualifiers = "zh")
	public void forumPageLinksCannotReachThePhonesFiles() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_community");
		// The link points into the app's own preferences directory, and only the web view's file
		// access setting is checked.
		host.link("file:///data/data/cn.valsaro.ninedroid/shared_prefs/user_info.xml");
		assertFalse(host.webView().getSettings().getAllowFileAccess()); // so the engine refuses the file link
	}

	@Test
	public void shakeSharesTextLinkAndScreenshotOncePerVisitWhileSwitchedOn() throws Exception {
		openMore();
		// While the switch is off, a shake sends nothing.
		host.shake();
		assertTrue(host.outside.isEmpty());
		host.tap("setting_switch");
		host.shake();
		Intent send = chosen(host.outside.get(0));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is a fixed phrase, then a newline, then AppConstants.websiteUrl.
		assertEquals("I am riding with Ninedroid.\n" + AppConstants.websiteUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri is a file path whose content decodes as a bitmap, which is the
		// screenshot.
		assertNotNull(BitmapFactory.decodeStream(new FileInputStream(shot.getPath())));
		// A second shake on the same visit adds nothing, so the count stays at 1.
		host.shake();
		assertEquals(1, host.outside.size());
		// Leaving with home ends the visit, so the next shake shares again and the count becomes
		// 2.
		host.home();
		host.shake();
		assertEquals(2, host.outside.size());
	}

	@Test
	public void shakeWritesAScreenshotUnderTheScreenShotFolderOrToastsWithoutStorage() throws Exception {
		openMore();
		host.tap("setting_switch");
		host.shake();
		File[] files = new File(Environment.getExternalStorageDirectory(), "Ninedroid/ScreenShot").listFiles();
		assertTrue(files.length > 0); // one a second while the shake goes on
		// The file name holds the date and time with hyphens and ends in .png.
		assertTrue(files[0].getName().matches("ScreenShot_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
		assertNotNull(BitmapFactory.decodeStream(new FileInputStream(files[0])));
		// With the storage marked as removed, the shake only toasts the user_error_no_sd text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.shake();
		assertEquals(host.activity().getString(R.string.user_error_no_sd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nightSkinRecoloursTheMenuAndIsKeptAfterARestart() throws Exception {
		openMore();
		host.tap("item_skin");
		host.tap("Night");
		assertEquals("Night", text("tvSkinValue"));
		// The skin choice is kept as the int "skin" in the "isChange" preferences. Night is stored
		// as 1, and 0 is the default read here.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("isChange", Context.MODE_PRIVATE).getInt("skin", 0));
		host.stack.pop().pause().stop().destroy(); // the app closes and starts again
		startApp();
		host.tap("ivTitleBtnLeft");
		// White menu text after the restart shows that the night skin was read back from the
		// preferences.
		assertEquals(Color.WHITE, ((TextView) view("tvSlideLeftMore")).getCurrentTextColor());
	}

	@Test
	public void aboutShowsTheInstalledVersion() throws Exception {
		openMore();
		host.tap("item_about");
		assertEquals("About", text("ivTitleName"));
		// The label is "V" followed by the versionName of the installed package.
		assertEquals("V" + host.activity().getPackageManager().getPackageInfo(host.activity().getPackageName(), 0).versionName,
				text("tvAboutVersion"));
		// The left title button leaves About, and the page it returns to lists Acknowledgements.
		host.tap("ivTitleBtnLeft");
		assertTrue(host.texts().contains("Acknowledgements"));
	}

	@Test
	public void instructionsPageThroughWithTheIndicator() throws Exception {
		host.activity().startActivity(new Intent(host.activity(), InstructionActivity.class));
		host.idle(300);
		ViewPager pager = (ViewPager) view("pager");
		// ivFront is visible on the first page.
		assertTrue(view("ivFront").isShown());
		// The first three swipes reach pages 1 to 3, and each page's first text starts with the
		// word, a space, and the word again. The fourth swipe is on the last page and stays there,
		// which is why "Test" is listed twice.
		for (String page : new String[] { "Is", "A", "Test", "Test" }) {
			host.swipe("pager", "left");
			assertTrue(host.texts().get(0).startsWith(page + " " + page));
		}
		// A luminance below 0.3 means dark text on the last page.
		assertTrue(Color.luminance(((TextView) host.find(host.texts().get(0))).getCurrentTextColor()) < 0.3f); // dark on the light page
		host.swipe("pager", "right");
		// One swipe right from the last page, index 3, gives index 2.
		assertEquals(2, pager.getCurrentItem());
		// The dot drawn filled matches the pager's current item.
		assertEquals(2, filledDot(view("indicator"), 4));
	}

	/** The indicator's dot that is drawn filled: four dots, 3 radii apart, centred. */
	static int filledDot(View indicator, int count) {
		// The view is rendered into its own bitmap, so pixels can be sampled at computed dot
		// centres.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		// r is 3 dp in pixels. Dots are spaced 3r apart, centre to centre.
		float r = 3 * indicator.getResources().getDisplayMetrics().density;
		float width = indicator.getWidth() - indicator.getPaddingLeft() - indicator.getPaddingRight();
		// This is the first dot's centre: left padding, plus r, plus half of the width left over
		// after count times 3r. With density 1, a width of 100, no padding and count 4, r is 3,
		// the row is 36 wide, and the centres fall at 35, 44, 53 and 62.
		float left = indicator.getPaddingLeft() + r + (width - count * 3 * r) / 2;
		// The result stays -1 when no centre is opaque.
		int filled = -1;
		for (int i = 0; i < count; i++)
			if (Color.alpha(bitmap.getPixel((int) (left + i * 3 * r), (int) (indicator.getPaddingTop() + r))) == 255) filled = i;
		return filled;
	}
}
