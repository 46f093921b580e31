/*
 * Collects a name, phone, email and device number, checks them locally, and posts them as form
 * fields to AppConstants.activationUrl with an asynchronous HTTP client. A tap on the activate
 * button runs validateInput, then attemptActivation, which validates again, swaps the form for the
 * progress panel with showProgress and calls submitActivation. handleActivationResponse takes the
 * reply body as JSON and turns its numeric code into a toast. The client is kept in a field so
 * that onDestroy can cancel its requests.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this in onCreate; onDestroy passes it to cancelRequests.
     */
    private Context activityContext;

    private View titleBackButton;
    private TextView loginStatusMsg;
    /**
     * Opened in onCreate under AppConstants.userInfoKey in private mode.
     */
    private SharedPreferences preferences;
    /**
     * Progress panel; showProgress fades it in while loginForm fades out, and the reverse.
     */
    View loginStatus;
    private EditText nameField, phoneField, emailField, deviceNoField;

    private View activeButton;
    View loginForm;
    /**
     * Created anew by each submitActivation and set back to null in onDestroy after its requests
     * are cancelled, so it is null before the first submission.
     */
    private com.loopj.android.http.AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        activityContext = this;
        // initViews must run after setContentView, since it looks every view up in the inflated
        // layout.
        initViews();
        initPreferences();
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
        if (httpClient != null) {
            // Passing true lets requests that are already running be interrupted, not only queued
            // ones dropped.
            httpClient.cancelRequests(activityContext, true);
            httpClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivTitleBtnLeft:
            finish();
            break;
        case R.id.btnActive:
            // Only valid input reaches attemptActivation; on failure the field errors stay visible
            // and focus has moved to a failing field.
            if (validateInput()) {
                attemptActivation();
            }
            break;
        default:
            break;
        }
    }

    private void initPreferences() {
        preferences = getSharedPreferences(AppConstants.userInfoKey, Context.MODE_PRIVATE);
    }

    private void initViews() {
        titleBackButton = this.findViewById(R.id.ivTitleBtnLeft);
        titleBackButton.setOnClickListener(this);

        nameField = (EditText) this.findViewById(R.id.edtName);
        phoneField = (EditText) this.findViewById(R.id.edtPhone);
        emailField = (EditText) this.findViewById(R.id.edtEmail);
        deviceNoField = (EditText) this.findViewById(R.id.edtDevNo);
        // The device number is prefilled from BaseApplication.getSerialNumber(); the user can
        // still edit it, and validateInput rejects it if it is empty.
        deviceNoField.setText(BaseApplication.getSerialNumber());

        activeButton = this.findViewById(R.id.btnActive);
        activeButton.setOnClickListener(this);

        loginForm = findViewById(R.id.loginForm);
        loginStatus = findViewById(R.id.loginStatus);
        loginStatusMsg = (TextView) this.findViewById(R.id.tvLoginStatusMsg);

    }

    /**
     * Checks all four fields every time instead of stopping at the first failure, so each bad
     * field shows its own error. focusView ends as the last failing field in the order name,
     * phone, email, device number: with an empty name and an email without "@", both get errors
     * and focus goes to the email field. Returns true only when no check failed.
     */
    public boolean validateInput() {
        boolean cancel = false;
        View focusView = null;
        // Reset errors.
        nameField.setError(null);
        emailField.setError(null);
        phoneField.setError(null);
        deviceNoField.setError(null);

        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String phone = phoneField.getText().toString();
        String devNo = deviceNoField.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameField.setError(errorText(getString(R.string.error_field_required)));
            focusView = nameField;
            cancel = true;
        }
        if (TextUtils.isEmpty(phone)) {
            phoneField.setError(errorText(getString(R.string.error_field_required)));
            focusView = phoneField;
            cancel = true;
        }
        // An empty email also fails here, because it has no "@"; any text containing "@" passes,
        // such as "a@".
        if (!email.contains("@")) {
            emailField.setError(errorText(getString(R.string.error_invalid_email)));
            focusView = emailField;
            cancel = true;
        }

        if (TextUtils.isEmpty(devNo)) {
            deviceNoField.setError(errorText(getString(R.string.error_field_required)));
            focusView = deviceNoField;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because each branch that sets cancel also
        // sets it.
        if (cancel) {
            focusView.requestFocus();
        }
        return !cancel;
    }

    /**
     * show true fades the progress panel in and the form out; false does the reverse. On API 13
     * and newer both views are made visible first so the fade can be seen, and each end listener
     * then sets the final visibility from show, GONE for the view that faded out.
     */
    @SuppressLint("NewApi")
    void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            loginStatus.setVisibility(View.VISIBLE);
            loginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

            loginForm.setVisibility(View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Wraps the message in an HTML font tag so the error popup draws its text in black.
     */
    private Spanned errorText(String msg) {
        return Html.fromHtml("<font color=#000000>" + msg + "</font>");
    }

    /**
     * Validates again on its own, so a call that does not come through onClick still never submits
     * invalid input. The status text is set before the progress panel appears, so it shows the
     * right message from the start.
     */
    public void attemptActivation() {

        if (!validateInput())
            return;
        loginStatusMsg.setText(R.string.activing);
        showProgress(true);
        submitActivation();
    }

    private void submitActivation() {
        // The toast is only a warning; the request below is still built and sent.
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            UiFileUtils.showToast(getApplicationContext(), R.string.user_error_network_exception);
        }
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String phone = phoneField.getText().toString();
        String deviceNo = deviceNoField.getText().toString();
        // getDeviceType() minus one is sent as is_small: a device type of 1 sends 0 and 2 sends 1.
        int isSmall = BaseApplication.getInstance().getDeviceType() - 1;

        ActivationResponseHandler responseHandler = new ActivationResponseHandler(this);

        Log.d("jdoe", "name:" + name + " tel:" + phone + " email:" + email + " devNo:" + deviceNo + " is_small:"
                + isSmall);
        // A new client for each submission, with a 20 000 ms (20 s) timeout.
        httpClient = new com.loopj.android.http.AsyncHttpClient();
        httpClient.setTimeout(20 * 1000);
        com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
        requestParams.put("name", name);
        requestParams.put("tel", phone);
        requestParams.put("email", email);
        // The device number goes out under the form key "wnumber".
        requestParams.put("wnumber", deviceNo);
        requestParams.put("is_small", String.valueOf(isSmall));
        // Returns at once; the result arrives later through responseHandler.
        httpClient.post(AppConstants.activationUrl, requestParams, responseHandler);

    }

    /**
     * Throws JSONException when the body is not a JSON object. optInt returns 0 when "code" is
     * missing or not a number, so such a reply shows the same toast as code 0. Codes 0 to 5 each
     * pick a message; any other code shows nothing.
     */
    final void handleActivationResponse(String responseBody) throws JSONException {
        JSONObject response = new JSONObject(responseBody);

        int result = response.optInt("code");
        switch (result) {
        case 0:
            UiFileUtils.showToast(getApplicationContext(), R.string.active_error_failed);
            break;
        case 1:
            UiFileUtils.showToast(getApplicationContext(), R.string.active_success);
            break;
        case 2:
            UiFileUtils.showToast(getApplicationContext(), R.string.active_error_had_actived);
            break;
        case 3:
            UiFileUtils.showToast(getApplicationContext(), R.string.error_register_11);
            break;
        case 4:
            UiFileUtils.showToast(getApplicationContext(), R.string.active_error_format_phone);
            break;
        case 5:
            UiFileUtils.showToast(getApplicationContext(), R.string.error_register_18);
            break;
        default:
            break;
        }

    }
}
