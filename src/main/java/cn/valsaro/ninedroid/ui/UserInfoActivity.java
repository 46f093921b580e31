/*
 * Shows and edits the signed-in user's profile. It reads the cached user name and uid from shared
 * preferences, builds an avatar URL from the uid, and fetches nickname, gender and signature on a
 * background SyncTask. The isReading flag, shared by the UI and the task, decides whether a sync
 * reads (getinfo 1) or posts the edited fields (getinfo 0), while a non-null syncTask marks a sync
 * in flight. A successful read ends in refreshUserInfo, which updates views, caches values and
 * starts a one-off AvatarTask. A new portrait goes from camera or gallery (request 1 or 2) into a
 * crop (request 3), and the cropped bitmap is kept for uploadPortrait.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.ActionSheetBuilder;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;
import cn.valsaro.ninedroid.view.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
 * 用户信息页面，包括用户头像、用户昵称、性别
 * 
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	private TextView userNameView;
	private RoundImageView avatarView;
	TextView nickNameView;
	TextView genderView;
	TextView signatureView;
	ImageView genderIcon;
	private View logoutButton;
	private View backButton;
	private View saveButton;
	private View nickNameRow;
	private View genderRow;
	private View signatureRow;

	/**
	 * Content URI the camera writes to (set by takePhoto) or the one returned by the gallery;
	 * onActivityResult passes it to the crop step.
	 */
	private Uri imageUri;

	/**
	 * Created lazily by uploadPortrait and reused; onDestroy cancels its pending requests so a
	 * finished activity is not called back.
	 */
	private com.loopj.android.http.AsyncHttpClient uploader;
	private ProgressDialog progressDialog;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * True means the next SyncTask fetches the profile, false means it posts the edited nickname,
	 * gender and signature; it is read on the worker thread, so it must be set before execute.
	 */
	private boolean isReading = true;
	/**
	 * Non-null while a profile sync runs; it stops loadUserInfo and saveUserInfo from starting a
	 * second task and is cleared in onSyncResult or onCancelled.
	 */
	private SyncTask syncTask = null;
	/**
	 * Never reset to null, so the avatar is downloaded at most once per activity instance.
	 */
	private AvatarTask avatarTask = null;

	// cache info
	private String userId;
	private String userName;
	private String avatarUrl;

	// from request user info
	String nickName;
	String signature;
	String gender;

	private String picturePath = null;
	/**
	 * Bitmap from the last crop result, kept for uploading.
	 */
	Bitmap portraitBitmap = null;

	Context context;
	/**
	 * Last "code" value parsed from a profile response.
	 */
	int responseCode = 0;

    AlertDialogBuilder inputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user_info);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending uploads and both AsyncTasks stops callbacks that would touch views of
		// a destroyed activity.
		if (uploader != null) {
			uploader.cancelRequests(context, true);
			uploader = null;
		}
		cancelTasks();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		case R.id.tvLoginOut:
			// Logging out wipes every key in the user-info preferences file as well as the
			// in-memory profile fields, then marks the application logged out and closes the page.
			if (prefsEditor != null) {				
				userName = null;
				userId = null;
				avatarUrl = null;
				nickName = null;
				signature = null;
				gender = null;
				
				prefsEditor.clear();
				prefsEditor.commit();
				BaseApplication.setLoggedIn(false);
				
				finish();
			}
			break;
		case R.id.tvSave:
			saveUserInfo();
			break;
		case R.id.imgUserPortrait:
			ActionSheetBuilder builder = new ActionSheetBuilder(this);
			builder.builder();
			// The camera item is offered only when the device reports a camera feature; the album
			// item is always added.
			if (hasCamera()) {
				builder.addSheetItem(getString(R.string.user_item_camera),
						ActionSheetBuilder.SheetColor.Blue, new UserInfoCameraListener(this));
			}
			builder.addSheetItem(getString(R.string.user_item_album),
					ActionSheetBuilder.SheetColor.Blue, new UserInfoGalleryListener(this));
			builder.show();
			break;
		case R.id.rlGender:
			builder = new ActionSheetBuilder(this);
			builder.builder()
					.setTitle(getString(R.string.user_title_gender)).setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem(getString(R.string.user_info_gender_boy),
							ActionSheetBuilder.SheetColor.Blue, new UserInfoBoyChoiceListener(this))
					.addSheetItem(getString(R.string.user_info_gender_girl),
							ActionSheetBuilder.SheetColor.Blue, new UserInfoGirlChoiceListener(this))
					.show();
			break;
		// The nickname and signature dialogs start with an empty hint and hand confirmation to
		// their listener classes, which receive this activity.
		case R.id.rlNickName:
            inputDialog = new AlertDialogBuilder(this);
            inputDialog.build();
            inputDialog.setTitle(getString(R.string.user_title_nickname));
            inputDialog.setInputHint("");
            inputDialog.setNegativeButton(getString(R.string.cancel), new UserInfoDismissListener(this));
            inputDialog.setPositiveButton(getString(R.string.sure),
                    new UserInfoNameConfirmListener(this));
            inputDialog.show();
			break;
		case R.id.rlSignature:
            inputDialog = new AlertDialogBuilder(this);
            inputDialog.build();
            inputDialog.setTitle(getString(R.string.user_title_signature));
            inputDialog.setInputHint("");
            inputDialog.setNegativeButton(getString(R.string.cancel), new UserInfoCancelListener(this));
            inputDialog.setPositiveButton(getString(R.string.sure),
                    new UserInfoSignatureConfirmListener(this));
            inputDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the launchers: 1 from takePhoto, 2 from pickPhoto and 3 from
		// cropPhoto. Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (imageUri == null) {
					UiFileUtils.showToast(context,
							R.string.user_error_select_photo);
				} else {
					// The camera wrote to imageUri itself, so the file path is looked up through
					// the MediaStore DATA column and kept in picturePath before cropping.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imageUri,
							filePathColumn, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndexOrThrow(filePathColumn[0]);
						cursor.moveToFirst();
						picturePath = cursor.getString(columnIndex);
						cursor.close();
					}
					cropPhoto(imageUri);
				}
			} else if (requestCode == 2) {
				if (data == null) {
					UiFileUtils.showToast(context,
							R.string.user_error_select_photo);
				} else {
					// For the gallery, the chosen image URI arrives in the result intent rather
					// than in a field set earlier.
					imageUri = data.getData();
					if (imageUri == null) {
						UiFileUtils.showToast(context,
								R.string.user_error_select_photo);
					} else {
						cropPhoto(imageUri);
					}
				}
			} else if (requestCode == 3) {
				// Because cropPhoto sets return-data, the crop result carries the bitmap in the
				// "data" extra. A missing intent or extra ends in the catch and leaves the avatar
				// unchanged.
				try {
					// cropped image as thumbnail
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");
					avatarView.setImageBitmap(photo);
					portraitBitmap = photo;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		avatarView = (RoundImageView) findViewById(R.id.imgUserPortrait);
		genderIcon = (ImageView) findViewById(R.id.imgGender);
		userNameView = (TextView) findViewById(R.id.tvUserName);
		nickNameView = (TextView) findViewById(R.id.tvNickName);
		genderView = (TextView) findViewById(R.id.tvGender);
		signatureView = (TextView) findViewById(R.id.tvSignature);
		logoutButton = findViewById(R.id.tvLoginOut);
		backButton = findViewById(R.id.ivTitleBtnLeft);
		saveButton = findViewById(R.id.tvSave);
		nickNameRow = findViewById(R.id.rlNickName);
		genderRow = findViewById(R.id.rlGender);
		signatureRow = findViewById(R.id.rlSignature);
		
		avatarView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		nickNameRow.setOnClickListener(this);
		genderRow.setOnClickListener(this);
		signatureRow.setOnClickListener(this);

		// The login screen writes this same preferences file; here only the user name and uid are
		// read. The avatar URL is prefix + uid + size suffix, so uid "42" gives avatarUrlPrefix +
		// "42" + avatarSizeSuffix.
		prefs = this.getSharedPreferences(AppConstants.userInfoKey, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		if (prefs != null) {
			userName = prefs.getString(AppConstants.usernameKey, null);
			userId = prefs.getString(AppConstants.uidKey, null);
			avatarUrl = AppConstants.avatarUrlPrefix + userId + AppConstants.avatarSizeSuffix;
		}
		
		if (userName != null) {
			userNameView.setText(userName);
		}
		
		// The profile fetch starts last, so the cached user name is already on screen while the
		// request runs.
		loadUserInfo();
	}

	/**
	 * take photo by camera
	 */
	final void takePhoto() {
		// Without mounted external storage the camera has nowhere to write, so a toast is shown
		// instead.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Inserting an empty row into external images yields a fresh content URI, which the
			// camera fills through EXTRA_OUTPUT.
			ContentValues values = new ContentValues();
			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, 1);
		} else {
			UiFileUtils.showToast(context, R.string.user_error_no_sd);
		}
	}

	/**
	 * select photo from pictures
	 */
	final void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 2);

	}

	/**
	 * crop photo
	 */
	public void cropPhoto(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 300 by 300 pixels; return-data makes the
		// result carry the bitmap itself.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * A single ProgressDialog is created on first use and then reused; hiding does nothing if none
	 * was ever shown.
	 */
	private void showProgress(boolean show, String tip) {
		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (tip != null) {
				progressDialog.setMessage(tip);
			}
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	private boolean hasCamera() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void uploadPortrait(String uploadUrl, Bitmap cameraPhoto) {
		try {  
			// The bitmap is written as JPEG at quality 100 to a fixed hidden file in the external
			// storage root, overwritten on each call. It is then sent as the Filedata part
			// together with uid. A failure before the post, such as unwritable storage, shows a
			// toast.
			File sdRoot = Environment.getExternalStorageDirectory();  
			File file = new File(sdRoot, ".tempninedroid_portrait.jpg");  	
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));  
	        cameraPhoto.compress(Bitmap.CompressFormat.JPEG,100, bos);     
	        bos.flush();    
	        bos.close();  
	        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("uid", userId);
			params.put("Filedata", file);
			if(uploader == null){
				uploader = new com.loopj.android.http.AsyncHttpClient();
			}
			uploader.post(uploadUrl, params, new UserInfoUploadResponseHandler(this));
		} catch (Exception e) {
			e.printStackTrace();
			UiFileUtils.showToast(context, R.string.user_error_photo_update_failed);
		}
	}

	/**
	 * Runs on the UI thread after a successful read and needs both prefs and a uid; without them
	 * it only shows a toast.
	 */
	private void refreshUserInfo() {
		if (prefs != null && userId != null) {
			if (nickName != null) {
				nickNameView.setText(nickName);
				// An empty nickname is displayed but not cached, so an earlier cached nickname
				// stays.
				if (!nickName.equals(""))
					prefsEditor.putString(AppConstants.nickNameKey, nickName);
			}

			if (gender != null) {
				// Gender "1" maps to boy and "2" to girl. Any other value clears the label and
				// hides the icon, but it is still cached.
				if (gender.equals("1")) {
					genderView.setText(R.string.user_info_gender_boy);
					genderIcon.setImageResource(R.drawable.sex_boy);
					genderIcon.setVisibility(View.VISIBLE);	
				}
				else if (gender.equals("2")) {
					genderView.setText(R.string.user_info_gender_girl);
					genderIcon.setImageResource(R.drawable.sex_girl);
					genderIcon.setVisibility(View.VISIBLE);
				}
				else {
					genderView.setText("");
					genderIcon.setVisibility(View.INVISIBLE);
				}
				prefsEditor.putString(AppConstants.genderKey, gender);
			}
			
			if (signature != null) {
				signatureView.setText(signature);
				// A signature that wraps onto several lines is left-aligned; a single line is
				// right-aligned.
				if (signatureView.getLineCount() > 1) {
					signatureView.setGravity(Gravity.LEFT);
				} else {
					signatureView.setGravity(Gravity.RIGHT);
				}
			}

			// After the first run avatarTask stays non-null, so later refreshes keep the avatar
			// already shown instead of downloading it again.
			if (avatarUrl != null) {
				if (avatarTask == null) {
					avatarTask = new AvatarTask();
					avatarTask.execute(avatarUrl);
				}
			} else {
				UiFileUtils.showToastText(context, "mUserAvater is null!");
			}
			// Writes all the putString calls above in one commit.
			prefsEditor.commit();
		} else {
			UiFileUtils.showToastText(context, "不能获取到用户ID,无法获取用户信息");
		}
	}

	/**
	 * Called from AvatarTask on a worker thread because it opens a blocking network stream. It
	 * returns null on an I/O error or on data that cannot be decoded.
	 */
	private Drawable loadDrawable(String url) {
		Drawable d = null;
		try {
			InputStream is = new URL(url).openStream();
			
			d = Drawable.createFromStream(is, "image.jpg");
			is.close();
		} catch (IOException e) {
			Log.e("UserInfoActivity", e.getMessage());
		}
		if (d == null) {
			Log.e("UserInfoActivity", "null drawable");
		}
		return d;
	}

	/**
	 * Does nothing if a sync is already running; otherwise it marks the next sync as a read.
	 */
	public void loadUserInfo() {
		if (!NetUtils.isNetworkAvailable(context)) {
			UiFileUtils.showToast(context, R.string.nb_net_check);
			return;
		}
		if (prefs == null || userId == null) {
			UiFileUtils.showToastText(context,"Can't read user information!");
			return;
		}
		if (syncTask == null) {
			isReading = true;
			syncTask = new SyncTask();
			syncTask.execute((Void) null);
		}
	}
	
	/**
	 * While any sync is in flight it only shows a toast saying whether it is reading or writing,
	 * so edits are never posted over an unfinished read.
	 */
	public void saveUserInfo() {		
		if (!NetUtils.isNetworkAvailable(context)) {
			UiFileUtils.showToast(context, R.string.nb_net_check);
			return;
		}
		if (prefs == null || userId == null) {
			UiFileUtils.showToastText(context,"Can't save user information!");
			return;
		}
		
		if (syncTask != null) {
			if (isReading) {
				UiFileUtils.showToastText(context,"Reading......");
			} else {
				UiFileUtils.showToastText(context,"Writing......");
			}
			return;
		}

		// isReading must become false before execute because syncInBackground checks it on the
		// worker thread.
		isReading = false;
		showProgress(true, getString(R.string.user_tip_saving));
		syncTask = new SyncTask();
		syncTask.execute((Void) null);
	}

	private void cancelTasks() {
		if (syncTask != null) {
			syncTask.cancel(true);
		}

		if (avatarTask != null) {
			avatarTask.cancel(true);
		}
	}

	public class SyncTask extends AsyncTask<Void, Void, Boolean> {
		final UserInfoActivity activity = UserInfoActivity.this;

		@Override
		protected Boolean doInBackground(Void... params) {
			return syncInBackground(params);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			onSyncResult(success);
		}

		/**
		 * Runs on the worker thread. A write also posts a UserInfoRefreshRunnable to handler;
		 * handler was created on the main thread, so the runnable runs there.
		 */
		protected Boolean syncInBackground(Void... arg0) {
			Boolean result = false;
			if (userId == null) {
				return result;
			}
			if (isReading) {
				result = requestUserInfo(userId, 1);
			} else {			
				result = requestUserInfo(userId, 0);
				handler.post(new UserInfoRefreshRunnable(this));
			}
			return result;
		}

		/**
		 * Runs on the UI thread. Clearing syncTask first re-enables load and save. A successful
		 * read refreshes the views and a successful write switches back to read mode; on failure
		 * isReading keeps its value.
		 */
		protected void onSyncResult(final Boolean success) {
			syncTask = null;
			showProgress(false, null);
			if (success) {
				if (isReading) {
					refreshUserInfo();
				} else {
					isReading = true;
				}
			}
		}

		@Override
		protected void onCancelled() {
			syncTask = null;
			showProgress(false, null);
		}
	}

	private class AvatarTask extends AsyncTask<String, Void, Drawable> {
		// Download image in background.
		@Override
		protected Drawable doInBackground(String... params) {
			return downloadAvatar(params);
		}

		// Once complete, show the downloaded image or the default head.
		@Override
		protected void onPostExecute(Drawable drawable) {
			setAvatar(drawable);
		};

		protected Drawable downloadAvatar(String... imageUrl) {
			return loadDrawable(imageUrl[0]);
		}

		/**
		 * Falls back to the default head image when the download returned null.
		 */
		protected void setAvatar(Drawable drawable) {
			if (drawable != null) {
				avatarView.setImageDrawable(drawable);
			} else {
				avatarView.setImageResource(R.drawable.img_login_head_dark);
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages and runnables sent from worker
	 * threads are handled there.
	 */
	Handler handler = new Handler(new UserInfoHandlerCallback(this));
	
	/**
	 * Blocking call made from SyncTask's worker thread. With getInfo 1 it only asks for the
	 * profile; with 0 it also sends nickName, gender and signature as realname, gender and field2.
	 * It returns true only for HTTP 200 with code 3. In that case the reply's data object
	 * overwrites those three fields, and a missing key becomes an empty string through optString.
	 */
	public boolean requestUserInfo(String uid, int getInfo) {
		boolean result = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(AppConstants.profileUrl);

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("getinfo",
					String.valueOf(getInfo)));
			if (getInfo == 0) {
				params.add(new BasicNameValuePair("realname", nickName));
				params.add(new BasicNameValuePair("gender", gender));
				params.add(new BasicNameValuePair("field2", signature));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = null;
			response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {

				final HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);

				JSONObject jsonObject = null;
				jsonObject = new JSONObject(NetUtils.stripBom(responseString));
				responseCode = jsonObject.optInt("code");
				if (responseCode == 3) {
					JSONObject data = new JSONObject(jsonObject.optString("data"));
					gender = data.optString("gender");
					signature = data.optString("field2");
					nickName = data.optString("realname");
					result = true;
				}
				// Message 1 is sent to the handler on every HTTP 200 reply, whatever the code.
				handler.sendEmptyMessage(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so its connections are shut down here on both
			// success and failure.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
}
