/*
 * Opens the acknowledgements page from the More menu and compares the listed names with the
 * testers that have an id in the vendor server's two version files. list takes every text after
 * the Acknowledgements title and sorts it, because the two files are fetched separately. A refresh
 * must not duplicate the names. A refresh with the server stopped must empty the list, and the
 * page must refill when it is shown again after another page covered it.
 */
package cn.valsaro.ninedroid.update;

import static org.junit.Assert.assertEquals;

import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.ui.AboutFragment;
import cn.valsaro.ninedroid.ui.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import stub.server.VendorServer;

/** J38: the testers listed in both product lines' version.json. */
public class AcknowledgementsTest extends AppTestBase {

	/** The names shown, in name order (the two files arrive in either order). */
	List<String> list() {
		List<String> t = host.texts();
		// Everything after the title counts as a name, so no other text may follow the title on
		// screen.
		List<String> names = new ArrayList<>(t.subList(t.indexOf("Acknowledgements") + 1, t.size()));
		Collections.sort(names);
		return names;
	}

	@Test
	public void listsTheTestersWithAnIdFromBothVersionFiles() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
		host.tap("item_thank");
		host.idle(1000);
		List<String> testers = Arrays.asList("Lena Park", "Omar Haddad", "Wei Zhang"); // "Workshop bench" has id 0
		assertEquals(testers, list());
		// A refresh fetches both files again and must give the same names, not two copies of each.
		host.tap("imgRefresh");
		host.idle(1000);
		assertEquals(testers, list());
	}

	@Test
	public void refreshWithTheServerDownEmptiesTheList() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
		host.tap("item_thank");
		waitFor("Wei Zhang");
		// Stopping the server first makes every fetch of the refresh fail.
		VendorServer.stop();
		host.tap("imgRefresh");
		host.idle(1000);
		assertEquals(Collections.emptyList(), list());
	}

	@Test
	public void listIsFilledAgainWhenThePageComesBack() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_more");
		host.tap("item_thank");
		waitFor("Wei Zhang");
		((MainActivity) host.activity()).showContentFragment(new AboutFragment()); // a page over it
		host.idle(300);
		host.tap("ivTitleBtnLeft"); // back to it: its view is made again
		waitFor("Wei Zhang");
		assertEquals(Arrays.asList("Lena Park", "Omar Haddad", "Wei Zhang"), list());
	}
}
