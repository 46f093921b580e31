/*
 * Exercises login and registration through the title menu against VendorServer. It covers local
 * validation of the form, server messages shown as toasts, a stopped server that leaves the form
 * in place, registration that fills in the login name, and the login that runs at start from the
 * stored account. signUp is shared with ProfileTest and leaves the user logged in with the menu
 * open.
 */
package cn.valsaro.ninedroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.ui.UserLoginActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.host.Host;
import stub.server.VendorServer;

/** Log in, register and the login at start, against the server stand-in. */
public class LoginTest extends AppTestBase {

	void openLogin() throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("imgvLogin");
	}

	void login(String user, String password) throws Exception {
		host.type("edtUserName", user);
		host.type("edtPassword", password);
		host.tap("btnLogin");
		host.idle(1500);
	}

	/**
	 * Returns the field's error text, or null when no error is set, so assertEquals can compare it
	 * with the expected message.
	 */
	String error(String field) {
		CharSequence e = ((EditText) view(field)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void refusesAnEmptyUserOrAShortPassword() throws Exception {
		openLogin();
		host.tap("btnLogin");
		assertEquals("This field is required", error("edtUserName"));
		// Three characters, one short of the four the message asks for.
		login("rider1", "123");
		assertEquals("The password is too short (at least 4 characters)", error("edtPassword"));
		assertTrue(host.activity() instanceof UserLoginActivity);
	}

	@Test
	public void unknownUserGetsTheServersMessageAndAFailedNetworkKeepsTheForm() throws Exception {
		openLogin();
		login("nobody", "secret1");
		assertEquals("This user does not exist.", ShadowToast.getTextOfLatestToast());
		// With the server down, no toast is expected and the form must stay; the finally block
		// restarts the server so later tests find it running.
		VendorServer.stop();
		try {
			ShadowToast.reset();
			login("nobody", "secret1");
			assertEquals(null, ShadowToast.getTextOfLatestToast());
			assertTrue(host.activity() instanceof UserLoginActivity);
			assertTrue(view("btnLogin").isShown());
		} finally {
			VendorServer.start();
		}
	}

	@Test
	public void registersThenLogsInWithTheNewAccount() throws Exception {
		openLogin();
		host.tap("btnSignIn");
		host.type("edtRegUserName", "13800138000");
		host.type("edtRegPassword", "secret1");
		host.type("edtRegEmail", "rider@mail.example");
		host.tap("btnRegister");
		host.idle(1500);
		assertEquals("Registered successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", text("edtUserName")); // the login page has the name from the broadcast
		login("13800138000", "wrong1");
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		login("13800138000", "secret1");
		assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(BaseApplication.isLoggedIn());
		host.tap("ivTitleBtnLeft");
		assertEquals("13800138000", text("tvLogin"));
	}

	/** Registers the user from the menu's login page and logs in with it; the menu stays open. */
	public static void signUp(Host host, String user, String password) throws Exception {
		host.tap("ivTitleBtnLeft");
		host.tap("imgvLogin");
		host.tap("btnSignIn");
		host.type("edtRegUserName", user);
		host.type("edtRegPassword", password);
		host.type("edtRegEmail", user + "@mail.example");
		host.tap("btnRegister");
		// Registration returns to the login page once the server answers; this polls up to 25
		// times at 200 ms, five seconds.
		for (int i = 0; i < 25 && !(host.activity() instanceof UserLoginActivity); i++) host.idle(200); // until the server answers
		// Only the password is typed, since the login page already has the registered name.
		host.type("edtPassword", password);
		host.tap("btnLogin");
		host.idle(1000);
	}

	@Test
	public void logsInAgainAtStartWithTheStoredAccount() throws Exception {
		signUp(host, "rider2", "secret2");
		BaseApplication.setLoggedIn(false); // a new start of the app knows only what it stored
		host.relaunch();
		host.idle(1500);
		assertTrue(BaseApplication.isLoggedIn());
		// Overwrites the stored password in the app's preferences so the next start logs in with a
		// wrong one.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("password", "changed").commit();
		host.relaunch();
		host.idle(1500);
		assertFalse(BaseApplication.isLoggedIn()); // the server refused the stored password
	}
}
