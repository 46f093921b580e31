/*
 * Shows another user's profile page in two passes. First, onCreate fills the name, city, gender,
 * flag and avatar from the launching intent's extras. Then it posts a profile request keyed by the
 * uid taken from those extras, and parseUserInfo later overwrites the nickname, signature and
 * gender in place. The order in onCreate matters: showExtras needs the views from initViews, and
 * requestUserInfo gives up when showExtras found no uid. onDestroy cancels the request client so
 * nothing outstanding keeps running for a finished page.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile, opened from a ranking row. The row's UID, USERNAME, GENDER, COUNTRY and
 * CITY come in the extras; nickname and signature are fetched from the profile service.
 */
public class UserRankInfo extends Activity implements View.OnClickListener {

	/**
	 * Kept so the network check, the toasts and request cancellation have a Context to work with.
	 */
	Context context;
	/**
	 * Created lazily by requestUserInfo and set back to null in onDestroy.
	 */
	private com.loopj.android.http.AsyncHttpClient httpClient;
	private DisplayImageOptions imageOptions;

	private View backButton;
	private TextView titleView;
	private ImageView portraitView;
	private ImageView genderIcon;
	private ImageView countryIcon;
	private TextView userNameView;
	private TextView cityView;
	private TextView nickNameView;
	private TextView signatureView;

	/**
	 * Null when the extras are missing or carry no UID; in that case no avatar is loaded and no
	 * request is made.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_rank_info);
		context = this;
		initViews();
		showExtras(getIntent().getExtras());
		requestUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpClient != null) {
			// Passing true allows requests that are already running to be interrupted.
			httpClient.cancelRequests(context, true);
			httpClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.ivTitleBtnLeft);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		portraitView = (ImageView) findViewById(R.id.imgUserPortrait);
		genderIcon = (ImageView) findViewById(R.id.imgGender);
		countryIcon = (ImageView) findViewById(R.id.imgCountry);
		userNameView = (TextView) findViewById(R.id.tvUserName);
		cityView = (TextView) findViewById(R.id.tvCity);
		nickNameView = (TextView) findViewById(R.id.tvNickName);
		signatureView = (TextView) findViewById(R.id.tvSignature);

		// The devices drawable stands in while the avatar loads or when the URL is empty. RGB_565
		// stores two bytes per pixel instead of four, and loaded images are cached in memory and
		// on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.devices)
				.showImageForEmptyUri(R.drawable.devices)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Fills what the ranking row already knew. Gender "1" is a boy and "2" a girl; an unknown
	 * country code hides the flag.
	 */
	private void showExtras(Bundle extras) {
		if (extras == null) {
			return;
		}
		uid = extras.getString("UID");
		String userName = extras.getString("USERNAME");
		titleView.setText(userName);
		userNameView.setText(userName);
		cityView.setText(extras.getString("CITY"));
		showGender(extras.getString("GENDER"));

		// A zero resource id is the case that hides the flag; INVISIBLE still keeps the icon's
		// space in the row.
		int flagId = AppConstants.getCountryFlagResource(extras.getString("COUNTRY"));
		if (flagId != 0) {
			countryIcon.setImageResource(flagId);
			countryIcon.setVisibility(View.VISIBLE);
		} else {
			countryIcon.setVisibility(View.INVISIBLE);
		}

		if (uid != null) {
			// The URL is the prefix, the uid and the size suffix joined as they are, so uid "42"
			// gives prefix + "42" + suffix.
			String imgUrl = AppConstants.avatarUrlPrefix + uid + AppConstants.avatarSizeSuffix;
			ImageLoader.getInstance().displayImage(imgUrl, portraitView, imageOptions);
		}
	}

	private void showGender(String gender) {
		// Null or any other value hides the icon. parseUserInfo calls this again with the server's
		// gender, which then replaces the one from the extras.
		if ("1".equals(gender)) {
			genderIcon.setImageResource(R.drawable.sex_boy);
			genderIcon.setVisibility(View.VISIBLE);
		} else if ("2".equals(gender)) {
			genderIcon.setImageResource(R.drawable.sex_girl);
			genderIcon.setVisibility(View.VISIBLE);
		} else {
			genderIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks the profile service for the user's info, the same request the login page makes for the
	 * own account.
	 */
	private void requestUserInfo() {
		if (uid == null) {
			return;
		}
		// Without a connection the page keeps only what the extras gave; nothing retries later.
		if (!NetUtils.isNetworkAvailable(context)) {
			UiFileUtils.showToast(context, R.string.nb_net_check);
			return;
		}
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("uid", uid);
		// getinfo is sent as the text "1".
		params.put("getinfo", String.valueOf(1));
		// An existing client is reused, so a second call within the page's life shares the same
		// client.
		if (httpClient == null) {
			httpClient = new com.loopj.android.http.AsyncHttpClient();
		}
		httpClient.post(AppConstants.profileUrl, params, new RankInfoResponseHandler(this));
	}

	/**
	 * Code 3 carries the profile in data (an object or its JSON text): realname, gender and
	 * field2, the signature. Other codes leave the page as it is.
	 */
	void parseUserInfo(String response) throws JSONException {
		JSONObject json = new JSONObject(NetUtils.stripBom(response));
		if (json.optInt("code") == 3) {
			// A missing data field makes optString return an empty string, which the JSONObject
			// constructor rejects, so the JSONException reaches the caller. A data object is
			// re-parsed from its JSON text.
			JSONObject data = new JSONObject(json.optString("data"));
			// With null as the fallback, a missing key leaves the view as it was instead of
			// blanking it.
			String realName = data.optString("realname", null);
			if (realName != null) {
				nickNameView.setText(realName);
			}
			String gender = data.optString("gender", null);
			if (gender != null) {
				showGender(gender);
			}
			String signature = data.optString("field2", null);
			if (signature != null) {
				signatureView.setText(signature);
			}
		}
	}
}
