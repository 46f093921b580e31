/*
 * Fills the activation form and checks three levels of refusal: a local email check that sets the
 * field's error, the server's own check shown as a toast, and a second submission of the same form
 * refused as a duplicate after one success.
 */
package cn.valsaro.ninedroid.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import cn.valsaro.ninedroid.AppTestBase;
import cn.valsaro.ninedroid.ui.ActivationActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The activation form, started by name as nothing in the app opens it. */
public class ActivationTest extends AppTestBase {

	@Test
	public void refusesABadEmailAndRecordsAGoodFormOnce() throws Exception {
		host.activity().startActivity(new Intent(host.activity(), ActivationActivity.class));
		host.idle(300);
		host.type("edtName", "Ann");
		host.type("edtPhone", "+86 138 0013 8000");
		host.type("edtEmail", "ann.mail.example");
		host.type("edtDevNo", "V1A15120C00123");
		host.tap("btnActive");
		assertEquals("This email address is invalid", String.valueOf(((EditText) view("edtEmail")).getError()));
		// This address passes the local check but not the server's, which the toast after the
		// one-second wait shows.
		host.type("edtEmail", "ann@mail");
		host.tap("btnActive");
		host.idle(1000);
		assertEquals("The email address is invalid.", ShadowToast.getTextOfLatestToast()); // the server's check
		host.type("edtEmail", "ann@mail.example");
		host.tap("btnActive");
		host.idle(1000);
		assertEquals("Activated successfully.", ShadowToast.getTextOfLatestToast());
		// The same fields are sent again, so the server sees a vehicle it has already activated.
		host.tap("btnActive");
		host.idle(1000);
		assertEquals("This vehicle has already been activated.", ShadowToast.getTextOfLatestToast());
	}
}
