/*
 * Checks ride reports and the ranking pages against the stub VendorServer. The app reports its own
 * mileage once connected, while other riders' reports are posted straight over HTTP by post and
 * ride. Rankings are read back as host.texts(), where a row is the rank, the rider name or masked
 * serial, and then the distance. The last test stops the stub and answers on port 80 with a fixed
 * body, so mileage values the stub would not produce can be fed in.
 */
package cn.valsaro.ninedroid.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.account.LoginTest;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.ui.UserRankInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stub.server.VendorServer;
import vehicle.Vehicle;

/** The ride report and the rankings computed from the reports. */
public class RankTest extends AppTestBase {

	/** What another rider's phone sends to the server (the same forms as the app's). */
	static JSONObject post(String url, String... form) throws Exception {
		// The connection is opened to the given URL, and setDoOutput makes the write below a POST
		// body.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// form alternates names and values, and each value is URL-encoded as UTF-8. With an odd
		// count, form[i + 1] runs past the end and throws.
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// The whole response is read as UTF-8 and parsed as JSON, so a body that is not JSON
		// throws JSONException.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static void ride(String uid, String serial, int km) throws Exception {
		// uid may be empty for an anonymous rider. mileage is the cumulative distance in whole Km.
		// The city sent here is what the profile page shows later.
		post(AppConstants.appConnectUrl, "uid", uid, "wnumber", serial, "mileage", String.valueOf(km), "is_small", "0",
				"cos", "android15", "eimi", "phone", "nationality", "CN", "phcity", "Hangzhou");
	}

	void openRanking() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("item_rank");
		host.idle(1500);
	}

	/** Logs in and connects a type 1 from the menu with the controller firmware; its firmware prompt is cancelled, its page stays up. */
	Vehicle rideAs(String user, int firmware) throws Exception {
		LoginTest.signUp(host, user, "secret5");
		// The firmware is installed before connecting, so the connect sees that version and raises
		// the firmware prompt.
		Vehicle.inRange(1).installFirmware(firmware);
		Vehicle vehicle = connect(1);
		waitFor("Cancel");
		host.tap("Cancel");
		return vehicle;
	}

	@Test
	public void rideReportFromTheDashboardShowsInTheTotalRanking() throws Exception {
		Vehicle vehicle = rideAs("rider5", 0x138);
		// The total is register 183 as the low 16 bits and 184 as the high bits, divided by 1000.
		// For example, 5000 and 1 give 70536, which becomes 70 Km.
		int km = (vehicle.register(183) | vehicle.register(184) << 16) / 1000;
		host.tap("item_rank"); // in the menu, still open over the firmware page
		host.idle(1500);
		List<String> t = host.texts();
		int row = t.lastIndexOf("rider5");
		// In the row list, the rank comes just before the name, and the serial and distance come
		// just after it.
		assertEquals("NO.1", t.get(row - 1));
		assertEquals(text("tvDeviceSn"), t.get(row + 1)); // the serial the app knows, from the server
		assertEquals(km + " Km", t.get(row + 2));
		assertEquals("NO.1", text("tvSelfRank"));
		// Tapping "ValsaroOne" shows a ranking with no row for this rider and no NO.1 at all.
		host.tap("ValsaroOne");
		host.idle(1000);
		assertEquals("No ranking yet", text("tvSelfRank"));
		assertFalse(host.texts().contains("NO.1"));
	}

	@Test
	public void noRideReportBeforeControllerFirmware42() throws Exception {
		BaseApplication.deviceProtocol.flush(); // a new start of the app: no register of an earlier test's vehicle
		rideAs("rider7", 0x020);
		host.tap("Cancel"); // the firmware page: back to the dashboard, which reports the rides
		host.idle(3000);
		openRanking();
		assertEquals("No ranking yet", text("tvSelfRank"));
	}

	@Test
	public void weeklyRankingShowsHelpAndRefreshesOnAPull() throws Exception {
		// Two reports from one serial, 100 and then 112, count as 12 Km in the week, the growth of
		// the cumulative mileage.
		ride("", "N1OEA1402A0001", 100);
		ride("", "N1OEA1402A0001", 112);
		openRanking();
		host.tap("ivRankType");
		host.tap("周排行");
		host.idle(1000);
		assertEquals("Weekly ranking", text("nb_titleName"));
		List<String> t = host.texts();
		// The serial shows with its middle six characters masked.
		assertEquals("12 Km", t.get(t.indexOf("N1OE******0001") + 1));
		host.tap("imgbHelp");
		assertTrue(host.texts().contains(host.activity().getString(cn.valsaro.ninedroid.R.string.rank_instruction_week)));
		host.back();
		// The second serial grows from 50 to 80, which is 30 Km and ranks above the first serial's
		// 12.
		ride("", "N1OEA1402A0002", 50);
		ride("", "N1OEA1402A0002", 80);
		View list = view("tvRankWeek");
		// Dragging down from near the top of the list to half its height and then lifting is the
		// pull that refreshes it.
		host.drag("tvRankWeek", list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() / 2f);
		host.lift("tvRankWeek");
		host.idle(1000);
		t = host.texts();
		assertEquals("NO.1", t.get(t.indexOf("N1OE******0002") - 1));
		assertEquals("30 Km", t.get(t.indexOf("N1OE******0002") + 1));
		assertEquals("NO.2", t.get(t.indexOf("N1OE******0001") - 1));
	}

	@Test
	public void rowOpensTheRidersProfile() throws Exception {
		// The rider is registered directly on the server, and the uid comes back under data.
		String uid = post(AppConstants.registerUrl, "username", "rider6", "password", "secret6", "email", "")
				.getJSONObject("data").getString("uid");
		// realname becomes the nickname, gender 1 shows the gender icon, and field2 becomes the
		// signature.
		post(AppConstants.profileUrl, "uid", uid, "getinfo", "0", "realname", "Fast Rider", "gender", "1", "field2", "Ride on");
		ride(uid, "N1OEA1402A0003", 321);
		openRanking();
		host.tap("rider6");
		host.idle(1000);
		assertTrue(host.activity() instanceof UserRankInfo);
		assertEquals("rider6", text("tvUserName"));
		assertEquals("Hangzhou", text("tvCity"));
		assertEquals("Fast Rider", text("tvNickName"));
		assertEquals("Ride on", text("tvSignature"));
		assertTrue(view("imgGender").isShown());
	}

	@Test
	public void milesShowForRowsWithDecimalOrNullMileage() throws Exception {
		// nb_tag 1 in the "isChange" preferences makes the rankings show miles, marked ML.
		RuntimeEnvironment.getApplication().getSharedPreferences("isChange", Context.MODE_PRIVATE).edit().putInt("nb_tag", 1).commit();
		byte[] body = ("{\"code\":1,\"data\":{\"self_rank\":null,\"rank\":["
				+ "{\"wnumber\":\"N1OEA1402A0001\",\"mileage\":\"12.5\",\"week\":null},"
				+ "{\"wnumber\":\"N1OEA1402A0002\",\"mileage\":null,\"week\":\"1.5\"}]}}").getBytes(StandardCharsets.UTF_8);
		VendorServer.stop(); // a server that answers every request with these rankings
		// The replacement server listens on loopback port 80, after the stub has freed it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			openRanking();
			List<String> t = host.texts();
			// A total of "12.5" shows as 7.76 ML. The row's null week does not stop the list from
			// drawing.
			assertEquals("7.76 ML", t.get(t.indexOf("N1OE******0001") + 1));
			host.tap("ivRankType");
			host.tap("周排行");
			host.idle(1000);
			t = host.texts();
			// A weekly "1.5" shows as 0.93 ML for the row whose total mileage is null.
			assertEquals("0.93 ML", t.get(t.indexOf("N1OE******0002") + 1));
		} finally {
			// stop(0) releases the port at once, even when an assertion failed.
			server.stop(0);
		}
	}
}
