/*
 * Signs the user in. checkInput validates the form, and attemptLogin shows a progress view and
 * starts LoginTask. On a worker thread the task posts the user name and password to the login URL;
 * on code 4 it saves the login flag, credentials, uid and avatar to the shared user-info
 * preferences. The same worker then requests the profile for whatever uid is stored. Back on the
 * UI thread, a success marks the application logged in and closes the screen. A receiver for the
 * registration-success broadcast is active from onCreate until onDestroy.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;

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
 * 用户登录,注册
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

	private EditText passwordField;
	EditText usernameField;
	private View loginButton;
	private View signUpButton;
	private View backButton;
	private TextView statusMessage;
	View loginStatusView;
	View loginForm;
	
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Registered in onCreate with the REGISTER_SUCCESS filter and unregistered in onDestroy, so it
	 * listens only while this screen exists.
	 */
	private BroadcastReceiver receiver = new UserLoginRegisterReceiver(this);
	
	/**
	 * Non-null while a login runs; attemptLogin returns early in that case, which prevents a
	 * double submission.
	 */
	private LoginTask loginTask = null;
	private com.loopj.android.http.AsyncHttpClient userInfoRequester;

	private String username;
	private String password;
	Context context;
	/**
	 * Last "code" value parsed from a login response.
	 */
	int responseCode = 0;

	/**
	 * Built during construction on the main thread, so messages that login sends from the worker
	 * thread are handled there.
	 */
	private Handler handler = new Handler(new UserLoginHandlerCallback(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		context = this;
		initViews();
		initPreferences();
        registerReceiver(receiver, createIntentFilter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the profile request so its handler is not called for a destroyed activity.
		if (userInfoRequester != null) {
			userInfoRequester.cancelRequests(context, true);
			userInfoRequester = null;
		}
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		case R.id.btnLogin:
			// Validation runs here and again inside attemptLogin.
			if (checkInput()) {
				attemptLogin();
			}
			break;
		case R.id.btnSignIn:
			Intent intent1 = new Intent(UserLoginActivity.this,
					UserRegisterActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	private void initPreferences() {
		prefs = this.getSharedPreferences(AppConstants.userInfoKey, MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	private void initViews() {
		backButton = findViewById(R.id.ivTitleBtnLeft);
		backButton.setOnClickListener(this);
		
		usernameField = (EditText) findViewById(R.id.edtUserName);
		
		passwordField = (EditText) findViewById(R.id.edtPassword);
		passwordField
				.setOnEditorActionListener(new UserLoginEditorActionListener(this));
		
		loginButton = findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);
		
		signUpButton = findViewById(R.id.btnSignIn);
		signUpButton.setOnClickListener(this);
		
		loginForm = findViewById(R.id.loginForm);
		loginStatusView = findViewById(R.id.loginStatus);
		
		statusMessage = (TextView) findViewById(R.id.tvLoginStatusMsg);
	}

	/**
	 * Copies the field texts into username and password, which LoginTask later sends. The password
	 * is checked first and the user name last, so when both fail the focus goes to the name field.
	 * For example, an empty name with password "abc" marks both fields and focuses the name.
	 * Passwords shorter than four characters are rejected.
	 */
	public boolean checkInput() {
		boolean cancel = false;
		View focusView = null;
		
		// Reset errors.
		usernameField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the login attempt.
		username = usernameField.getText().toString();
		password = passwordField.getText().toString();

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			passwordField.setError(formatError(getString(R.string.error_field_required)));
			focusView = passwordField;
			cancel = true;
		} else if (password.length() < 4) {
			passwordField.setError(formatError(getString(R.string.error_invalid_password)));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(username)) {
			usernameField.setError(formatError(getString(R.string.error_field_required)));
			focusView = usernameField;
			cancel = true;
		} 
		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		}
		return cancel ? false : true;
	}
	
	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// On API 13 and later both views are made visible and cross-faded. When showing, the
			// status view fades toward alpha 1 and the form toward 0; when hiding, the reverse.
			// The listeners receive the show flag for the end of each fade.
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			loginStatusView.setVisibility(View.VISIBLE);
			loginStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new LoginViewShowListener(this, show));

			loginForm.setVisibility(View.VISIBLE);
			loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
					.setListener(new LoginViewHideListener(this, show));
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	private Spanned formatError(String error) {
		// Wraps the message in a black font tag so the error text is shown in black.
		return Html.fromHtml("<font color=" + "#000000" + ">" + error + "</font>");
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		if (loginTask != null) {
			return;
		}

		// Running checkInput again re-reads the fields, so the task always sends the current text.
		if (checkInput()) {
			statusMessage.setText(R.string.login_progress_signing_in);
			showProgress(true);
			loginTask = new LoginTask();
			loginTask.execute((Void) null);
		}
	}

	public void fetchUserInfo() {
		// Reads the uid from preferences, which login has just updated on success. With no stored
		// uid nothing is requested. It posts getinfo 1, like the profile read, and leaves the
		// reply to LoginResponseHandler.
		String uid = prefs.getString(AppConstants.uidKey, null);
		if (uid != null) {
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", uid);
			params.put("getinfo", String.valueOf(1));
			
			if (userInfoRequester == null) {
				userInfoRequester = new com.loopj.android.http.AsyncHttpClient();
			}
			userInfoRequester.post(AppConstants.profileUrl, params,
					new LoginResponseHandler(this));
		}
	}


	/**
	 * Blocking call made from LoginTask's worker thread; it returns true only for HTTP 200 with
	 * code 4. It stores this.username and this.password rather than the parameters, though
	 * LoginTask passes the same values.
	 */
	public boolean login(String username, String password) {
		boolean result = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(AppConstants.loginUrl);

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = null;
			response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				final HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				JSONObject jsonObject = null;
				
				jsonObject = new JSONObject(NetUtils.stripBom(responseString));
				responseCode = jsonObject.optInt("code");
				// Message 1 is sent on every HTTP 200 reply, before the code is checked.
				handler.sendEmptyMessage(1);
				
				if (responseCode == 4) {
					JSONObject data = new JSONObject(jsonObject.optString("data"));
					prefsEditor.putBoolean(AppConstants.userLoginStatusKey, true);
					prefsEditor.putString(AppConstants.usernameKey, this.username);
					prefsEditor.putString(AppConstants.passwordKey, this.password);
					prefsEditor.putString(AppConstants.uidKey, data.optString("uid"));
					prefsEditor.putString(AppConstants.avatarKey, data.optString("avatar"));
					// commit writes synchronously, so the uid is in preferences before
					// fetchUserInfo runs next on the same thread.
					prefsEditor.commit();
					result = true;
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Every call gets a fresh client, so its connections are closed here whatever
			// happened.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
    
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.ninedroid.REGISTER_SUCCESS");
        return filter;
    }
    
	public class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return loginInBackground(params);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			onLoginResult(success);
		}

		protected Boolean loginInBackground(Void... arg0) {
			// fetchUserInfo runs even when login fails, using any uid already stored.
			boolean result = login(username, password);
			fetchUserInfo();
			return result;
		}

		protected void onLoginResult(final Boolean success) {
			// Runs on the UI thread. Clearing loginTask allows another attempt, and only a success
			// marks the app logged in and closes the screen.
			loginTask = null;
			showProgress(false);

			if (success) {
				BaseApplication.setLoggedIn(true);				
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing loginTask and hiding the progress view here lets the user retry after
			// cancellation.
			loginTask = null;
			showProgress(false);
		}
	}
}
