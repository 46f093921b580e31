/*
 * Checks the app's own update against the stub vendor server. A newer version code offers a
 * download: the APK lands at StoragePaths.apkFile and a done notification appears. An equal code
 * gives the up-to-date toast, a stopped server gives an error toast, and a missing APK leaves
 * neither file nor notification. Tests that change what the server serves copy its data folder
 * with serverData and point VendorServer.dataDir at the copy. serverAsBefore restores the folder
 * and restarts the server after every test, since some tests stop it. FirmwareUpdateTest uses DATA
 * and serverData too.
 */
package cn.valsaro.ninedroid.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.StoragePaths;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.server.VendorServer;

/** J26: the app update against the server's versioncode.json and APK. */
public class AppUpdateTest extends AppTestBase {
	/**
	 * The server's folder as it was when the class loaded, kept so it can be restored after a test
	 * points the server elsewhere.
	 */
	static final File DATA = VendorServer.dataDir;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The server's data folder copied, so that a test can change what the server serves. */
	static File serverData(TemporaryFolder tmp) throws Exception {
		// Copies file by file, creating parent folders as needed, so every file keeps its relative
		// path; folders with no files in them are not copied.
		Path to = tmp.newFolder("data").toPath();
		try (Stream<Path> files = Files.walk(DATA.toPath())) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(f)) {
					Path copy = to.resolve(DATA.toPath().relativize(f));
					Files.createDirectories(copy.getParent());
					Files.copy(f, copy, StandardCopyOption.REPLACE_EXISTING);
				}
		}
		// The assignment makes the server serve the copy from now on, and the copy is returned so
		// that the caller can change files in it.
		return VendorServer.dataDir = to.toFile();
	}

	@After
	public void serverAsBefore() throws Exception {
		VendorServer.dataDir = DATA;
		VendorServer.start();
	}

	String string(int id) {
		return host.activity().getString(id);
	}

	void checkFromMore() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
		host.tap("item_checkVersion_mode");
		host.idle(1000);
	}

	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void newerVersionCodeAtStartAndFromMoreDownloadsTheApk() throws Exception {
		byte[] apk = Files.readAllBytes(new File(DATA, "appdownload/app/VendorDroid.apk").toPath());
		// Relaunching runs the start-up check, which finds a newer code on the server and asks
		// whether to download.
		host.relaunch();
		host.idle(1000);
		assertTrue(host.texts().contains(string(R.string.nb_isdownlod)));
		host.tap(string(R.string.nb_downlod));
		host.idle(2000);
		assertArrayEquals(apk, Files.readAllBytes(new File(StoragePaths.apkFile).toPath()));
		// Notification id 0 is the one the download posts, and its title must be the done string.
		Notification done = shadowOf(notifications()).getNotification(0);
		assertEquals(string(R.string.nb_download_done), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Removing the file and the notifications lets the second half show that the check from
		// More downloads again by itself.
		new File(StoragePaths.apkFile).delete();
		notifications().cancelAll();
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
		host.tap("item_thank"); // a page over More stops it, and back starts it again
		host.back();
		host.tap("item_checkVersion_mode");
		host.idle(1000);
		host.tap(string(R.string.nb_downlod));
		host.idle(2000);
		assertArrayEquals(apk, Files.readAllBytes(new File(StoragePaths.apkFile).toPath()));
		// Exactly one notification: the second download must not add another.
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void sameVersionCodeShowsTheLatestToast() throws Exception {
		File data = serverData(tmp);
		// With the server's code set to 1, which this test treats as the app's own code, no update
		// is offered.
		Files.write(new File(data, "appdownload/versioncode.json").toPath(), "{\"NewVersionCode\":1}".getBytes());
		checkFromMore();
		assertEquals(string(R.string.nb_new_version), ShadowToast.getTextOfLatestToast());
		assertFalse(host.texts().contains(string(R.string.nb_isdownlod)));
	}

	@Test
	public void serverDownShowsTheErrorToast() throws Exception {
		VendorServer.stop();
		checkFromMore();
		// The toast carries the failure's own text, and the stopped server gives connection
		// refused.
		assertEquals("0:Connection refused", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadLeavesNoFileAndNoNotification() throws Exception {
		// The served APK is removed, so the download fails.
		new File(serverData(tmp), "appdownload/app/VendorDroid.apk").delete();
		new File(StoragePaths.apkFile).getParentFile().mkdirs();
		Files.write(new File(StoragePaths.apkFile).toPath(), new byte[] { 1, 2, 3 }); // an earlier broken download
		checkFromMore();
		host.tap(string(R.string.nb_downlod));
		host.idle(1500);
		// A failed download also deletes the file left from before.
		assertFalse(new File(StoragePaths.apkFile).exists());
		assertEquals(0, shadowOf(notifications()).size());
	}
}
