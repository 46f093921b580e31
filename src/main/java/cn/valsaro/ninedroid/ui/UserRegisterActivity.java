/*
 * Registration screen. A tap on the register button runs validateInput, which checks the three
 * fields on the main thread and, if they pass, starts RegisterTask. The task calls register on a
 * background thread, which posts the form, stores the server's code in resultCode and only then
 * sends message 1 to the handler. onPostExecute restores the form and closes the page on success.
 * registerTask doubles as a busy flag: it is set when a request starts and cleared when the task
 * finishes or is cancelled, so only one registration runs at a time.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 用户注册. The user name is the phone number; on success the login page gets it by broadcast.
 */
public class UserRegisterActivity extends Activity implements View.OnClickListener {

	private EditText usernameField;
	private EditText passwordField;
	private EditText emailField;
	private View registerButton;
	private View backButton;
	private TextView statusMessage;
	View loginStatus;
	View loginForm;

	/**
	 * Non-null exactly while a registration is in flight; validateInput returns at once while it
	 * is set.
	 */
	private RegisterTask registerTask = null;

	/**
	 * Kept in fields because RegisterTask reads them on its background thread after validateInput
	 * has filled them.
	 */
	String username;
	private String password;
	private String email;
	Context context;
	/** Server code 1 to 24; 23 and 24 mean success. Set before message 1 is sent. */
	int resultCode = 0;

	/**
	 * The Handler is created along with the activity on the main thread, so RegisterMessageHandler
	 * handles message 1 there, not on the task's thread.
	 */
	private Handler handler = new Handler(new RegisterMessageHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		context = this;
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		case R.id.btnRegister:
			validateInput();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.ivTitleBtnLeft);
		backButton.setOnClickListener(this);

		usernameField = (EditText) findViewById(R.id.edtRegUserName);
		passwordField = (EditText) findViewById(R.id.edtRegPassword);
		emailField = (EditText) findViewById(R.id.edtRegEmail);
		emailField.setOnEditorActionListener(new RegisterEditorActionListener(this));

		registerButton = findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(this);

		loginForm = findViewById(R.id.loginForm);
		loginStatus = findViewById(R.id.loginStatus);

		statusMessage = (TextView) findViewById(R.id.tvLoginStatusMsg);
	}

	/**
	 * Checks the form as the login page does (every field filled, password of 4 or more
	 * characters, an e-mail with '@') and, when it passes, sends the registration.
	 */
	void validateInput() {
		if (registerTask != null) {
			return;
		}
		boolean cancel = false;
		View focusView = null;

		// Errors from an earlier attempt are cleared first so only the current problems show.
		usernameField.setError(null);
		passwordField.setError(null);
		emailField.setError(null);

		username = usernameField.getText().toString();
		password = passwordField.getText().toString();
		email = emailField.getText().toString();

		// Checks run email, then password, then username, and each failure overwrites focusView.
		// Focus therefore lands on the topmost bad field: with an empty username and a 3-character
		// password, both fields get errors and the username field gets focus.
		if (TextUtils.isEmpty(email)) {
			emailField.setError(formatError(getString(R.string.error_field_required)));
			focusView = emailField;
			cancel = true;
		} else if (!email.contains("@")) {
			emailField.setError(formatError(getString(R.string.error_invalid_email)));
			focusView = emailField;
			cancel = true;
		}

		if (TextUtils.isEmpty(password)) {
			passwordField.setError(formatError(getString(R.string.error_field_required)));
			focusView = passwordField;
			cancel = true;
		} else if (password.length() < 4) {
			passwordField.setError(formatError(getString(R.string.error_invalid_password)));
			focusView = passwordField;
			cancel = true;
		}

		if (TextUtils.isEmpty(username)) {
			usernameField.setError(formatError(getString(R.string.error_field_required)));
			focusView = usernameField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
			return;
		}
		// The network check comes after validation, so an offline user still sees field errors
		// first.
		if (!NetUtils.isNetworkAvailable(context)) {
			UiFileUtils.showToast(context, R.string.nb_net_check);
			return;
		}
		// The status text is set before the form fades out so it is already correct when it
		// appears.
		statusMessage.setText(R.string.register_progress);
		showProgress(true);
		registerTask = new RegisterTask();
		registerTask.execute((Void) null);
	}

	/**
	 * Tells the login page the new user name.
	 */
	void sendSuccessBroadcast(String username) {
		Intent intent = new Intent("android.ninedroid.REGISTER_SUCCESS");
		intent.putExtra("key_register_success", username);
		sendBroadcast(intent);
	}

	/**
	 * Shows the progress UI and hides the form.
	 */
	private void showProgress(final boolean show) {
		// From API 13 the two views cross-fade over the system's short animation time, and the
		// listeners receive show to act on when the animations run. Earlier versions just swap
		// visibility with no animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Both views are made visible before animating; a GONE view would fade without ever
			// being seen.
			loginStatus.setVisibility(View.VISIBLE);
			loginStatus.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new RegisterViewShowListener(this, show));

			loginForm.setVisibility(View.VISIBLE);
			loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
					.setListener(new RegisterViewHideListener(this, show));
		} else {
			loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
			loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	private Spanned formatError(String error) {
		// The error text goes through HTML so the font tag can make the error popup's text black.
		return Html.fromHtml("<font color=" + "#000000" + ">" + error + "</font>");
	}

	/**
	 * POSTs username, password and email to the register service. The code of a 200 answer goes
	 * to resultCode and message 1; true for 23 and 24.
	 */
	public boolean register(String username, String password, String email) {
		// Runs on RegisterTask's background thread; Android refuses network I/O on the main thread
		// on newer versions.
		boolean result = false;
		// A new client is made per call, and the finally block shuts its connection manager down
		// whether the call succeeded, failed or threw.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(AppConstants.registerUrl);

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("email", email));
			// Form-encoded as UTF-8 so non-ASCII input is sent intact.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// Any other status returns false without sending a message and leaves resultCode as it
			// was.
			if (response.getStatusLine().getStatusCode() == 200) {
				final HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				JSONObject jsonObject = new JSONObject(NetUtils.stripBom(responseString));
				// optInt gives 0 when code is missing or not a number.
				resultCode = jsonObject.optInt("code");
				// resultCode is written before the message is sent, so the handler reads this
				// response's code. The message goes out for failing codes too: code 5 sends
				// message 1 and returns false.
				handler.sendEmptyMessage(1);
				result = resultCode == 23 || resultCode == 24;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	public class RegisterTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads the fields that validateInput filled before starting the task.
			return register(username, password, email);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clearing the flag lets the user submit again once the form is back.
			registerTask = null;
			showProgress(false);
			// The login page already has the user name from the broadcast.
			if (success) {
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task also frees the flag and restores the form, but does not finish the
			// page.
			registerTask = null;
			showProgress(false);
		}
	}
}
