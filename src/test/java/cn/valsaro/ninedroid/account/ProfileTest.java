/*
 * Runs the own-profile page end to end: a fresh user is registered and logged in, then the page is
 * opened from the menu. One test edits nickname, gender and signature, checks the server's refusal
 * of a banned word, checks that saved values come back when the page reopens, then logs out. The
 * other test picks a generated JPEG from the album, crops and uploads it, and reads the avatar
 * back from the server's URL. Native graphics mode gives real bitmap encoding and decoding for the
 * photo.
 */
package cn.valsaro.ninedroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The own profile: read, edit and save, the avatar, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

	void openProfile(String user) throws Exception {
		LoginTest.signUp(host, user, "secret1");
		host.tap("ivTitleBtnLeft");
		host.tap("imgvLogin");
		host.idle(1000);
	}

	/**
	 * Opens the edit dialog of a row, types the value into its field and confirms; the change
	 * stays on the page until tvSave sends it.
	 */
	void edit(String row, String value) throws Exception {
		host.tap(row);
		host.type("edt_info", value);
		host.tap("btn_pos");
	}

	@Test
	public void editsTheProfileKeepsItOnTheServerAndLogsOut() throws Exception {
		openProfile("rider3");
		assertEquals("rider3", text("tvUserName"));
		host.back(); // no nickname or photo yet: the menu shows the user name and the default picture
		assertEquals("rider3", text("tvLogin"));
		assertNotNull(((ImageView) view("imgvLogin")).getDrawable());
		host.tap("imgvLogin");
		host.idle(1000);
		edit("rlNickName", "spam king");
		host.tap("tvSave");
		host.idle(1000);
		assertEquals("The text contains words that are not allowed.", ShadowToast.getTextOfLatestToast());
		edit("rlNickName", "Rider");
		host.tap("rlGender");
		host.tap("Female");
		edit("rlSignature", "Hello");
		host.tap("tvSave");
		host.idle(1000);
		assertEquals("Profile saved.", ShadowToast.getTextOfLatestToast());
		host.tap("ivTitleBtnLeft");
		host.tap("imgvLogin");
		host.idle(1000);
		assertEquals("Rider", text("tvNickName"));
		assertEquals("Female", text("tvGender"));
		assertEquals("Hello", text("tvSignature"));
		host.tap("tvLoginOut");
		assertFalse(BaseApplication.isLoggedIn());
		assertEquals("Not logged in. Tap to log in", text("tvLogin"));
	}

	@Test
	public void uploadsAPhotoPickedFromTheAlbumAndCropped() throws Exception {
		openProfile("rider4");
		host.tap("imgUserPortrait");
		host.tap("Choose from album");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ride.jpg");
		// A plain blue 640 x 480 picture, so the avatar's centre pixel can still be checked after
		// cropping and scaling.
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host.photo(photo);
		host.tap("tvSave");
		host.idle(2000);
		assertEquals("Photo uploaded.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.activity() instanceof MainActivity);
		// The user id stored at login names the avatar on the server.
		String uid = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.userInfoKey, 0).getString(AppConstants.uidKey, null);
		try (InputStream in = new URL(AppConstants.avatarUrlPrefix + uid + AppConstants.avatarSizeSuffix).openStream()) {
			Bitmap avatar = BitmapFactory.decodeStream(in);
			// The fetched avatar must be 300 px wide, and its centre pixel at (150, 150) must
			// still be blue: blue above 200 and red below 50.
			assertEquals(300, avatar.getWidth());
			int pixel = avatar.getPixel(150, 150);
			assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		}
	}
}
