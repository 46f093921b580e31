/*
 * Hosts the main screen: a left sliding menu fragment behind a content frame, with device
 * fragments shown in a devices frame. The SlidingMenuListener callbacks record the page state and
 * pass device events to the fragment in devices_frame only while that state is 0. Fragments are
 * swapped with replace transactions, some pushed on the back stack, and switchContent clears that
 * stack first. The activity also listens to the accelerometer only between onResume and onPause,
 * handles the back key with a two-press exit, and starts sharing, screenshots and the user
 * activities.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.device.DeviceCallback;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends SlidingFragmentActivity implements SlidingMenuFragment.SlidingMenuListener {

    /**
     * Static, so the last state reported by onStateChanged is shared by every instance and
     * outlives activity recreation within the process; it starts at 0.
     */
    private static int currentPage = 0;
    private Context context;
    private Fragment leftFragment;
    private Fragment contentFragment;
    public SlidingMenu slidingMenu;
    private FragmentManager fragmentManager;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * toast.
     */
    private long lastBackPressTime = 0;
    private SensorManager sensorManager;
    boolean isShaking = false;
    float lastX, lastY, lastZ;
    long lastUpdate;
    /**
     * True between onPause and onResume; clearBackStack does nothing while it is set.
     */
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The sliding menu's fragment transactions are committed before setContentView, but
        // commit() only schedules them, so they run after the layout has been set.
        setupSlidingMenu();
        initFragmentManager();
        setContentView(R.layout.activity_main);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onPause() {
        // The accelerometer listener is dropped on pause and added back in onResume, so sensor
        // events are only taken while the activity is in the foreground.
        unregisterSensor();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        registerSensor();
        BaseApplication.setInBackground(false);
    }

    @Override
    public void onStateChanged(int state) {
        // onDisconnected and onDeviceNameChanged act only while this last value is 0.
        currentPage = state;
    }

    @Override
    public void onDisconnected() {
        if (currentPage == 0) {
            // Only a DashboardFragment in devices_frame is told (the error help page can be there
            // too). An empty frame gives null, which is skipped.
            DeviceCallback deviceCallback = getSupportFragmentManager().findFragmentById(R.id.devices_frame) instanceof DashboardFragment ? (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.devices_frame) : null;
            if (null != deviceCallback) {
                deviceCallback.onError();
            }
        }
    }

    @Override
    public void onDeviceNameChanged(String adv) {
        if (currentPage == 0) {
            DeviceCallback deviceCallback = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.devices_frame);
            if (null != deviceCallback) {
                deviceCallback.onFinish(adv);
            }
        }
    }

    /**
     * Messages posted to this handler are handled by MainHandlerCallback, given this activity.
     */
    Handler handler = new Handler(new MainHandlerCallback(this));

    /**
     * Added for the accelerometer by registerSensor and removed by unregisterSensor.
     */
    private SensorEventListener sensorListener = new ShakeSensorListener(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the menu open, back only closes it and is consumed, whatever the back stack holds.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                // Two presses within 2000 ms exit: presses at 0 ms and 1500 ms finish the activity
                // and end the process with System.exit(0), while presses at 0 ms and 2500 ms show
                // the toast twice, the second press restarting the window.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.exit_waring),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
                return true;
            } else {
                // With entries on the back stack, a press while BaseApplication.isUpdating() is
                // true shows a wait toast and returns false without calling super; otherwise it
                // falls through to super.onKeyDown.
                if (BaseApplication.isUpdating()) {
                    UiFileUtils.showToast(context, R.string.fw_update_wait);
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void registerSensor() {
        // Skips registration when getSystemService gave no sensor manager.
        if (sensorManager == null)
            return;

        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensor() {
        if (sensorManager == null)
            return;

        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Starts with the menu open through showMenu(), over a NinedroidDeviceFragment in
     * content_frame. The left fragment is committed after setBehindContentView installs the behind
     * layout.
     */
    private void setupSlidingMenu() {
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowDrawable(R.drawable.btn_sharp);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
        slidingMenu.showMenu();
        contentFragment = new NinedroidDeviceFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_frame, contentFragment).commit();

        setBehindContentView(R.layout.left_background_layout);
        transaction = getSupportFragmentManager().beginTransaction();

        leftFragment = new SlidingMenuFragment();
        transaction.replace(R.id.left_background_fragment, leftFragment).commit();
    }

    /**
     * The new content replaces content_frame without a back stack entry, so once the stack is
     * empty, back from it reaches the two-press exit. While paused, clearBackStack skips, so older
     * entries stay beneath it.
     */
    public void switchContent(Fragment fragment) {
        contentFragment = fragment;
        clearBackStack();
        // The pops run now, so that what a page brought back by them commits goes before the new content.
        fragmentManager.executePendingTransactions();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

        getSlidingMenu().showContent();
    }

    @Override
    public void showContent() {
        getSlidingMenu().showContent();
    }

    public void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    public void popBackStackOnce() {
        // Guarded so that nothing runs when fragmentManager.getBackStackEntryCount() is 0.
        if (0 < fragmentManager.getBackStackEntryCount())
            fragmentManager.popBackStack();
    }

    /**
     * Null is ignored. The replacement is added to the back stack, so back brings the previous
     * devices fragment back.
     */
    public void showDevicesFragment(Fragment fragment) {
        if (null != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.devices_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Same as showDevicesFragment, but for content_frame.
     */
    public void showContentFragment(Fragment fragment) {
        if (null != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void clearBackStack() {
        // No-op while paused. Otherwise the count is read once, and fragmentManager.popBackStack() is called
        // that many times.
        if (paused)
            return;
        // popBackStack is asynchronous, so the count would not drop inside the loop; reading it
        // once queues exactly one pop for each entry, three pops for three entries.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            fragmentManager.popBackStack();
        }
    }

    /** User operations */
    public void openLogin() {
        Intent it = new Intent(MainActivity.this, UserLoginActivity.class);
        startActivity(it);
    }

    public void openUserInfo() {
        Intent it = new Intent(MainActivity.this, UserInfoActivity.class);
        startActivity(it);
    }

    public void openRankInfo(Bundle bund) {
        Intent it = new Intent(MainActivity.this, UserRankInfo.class);
        it.putExtras(bund);
        startActivity(it);
    }

    /**
     * Refresh left menu fragment
     */

    public void refreshLeftMenu() {
        // Runs only when the left fragment exists; it is cast to SlidingMenuFragment, the type
        // setupSlidingMenu creates.
        if (null != leftFragment)
            ((SlidingMenuFragment) leftFragment).applyThemeColors();
    }

    /** Share start */
    private boolean isChineseLocale() {
        // True for a language code ending in "zh", so "zh" gives true and "en" gives false.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    public void share(boolean silent, String platform, boolean captureScreen) {

        // The share SDK is initialised on each call, before the share is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        oks.setTitle(getString(R.string.share));
        // The locale picks the title link: AppConstants.mobileUrl for "zh",
        // AppConstants.websiteUrl otherwise; the site link below follows the same rule.
        if (isChineseLocale()) {
            oks.setTitleUrl(AppConstants.mobileUrl);
        } else {
            oks.setTitleUrl(AppConstants.websiteUrl);
        }
        oks.setText(getString(R.string.tip_share));

        // With captureScreen, the whole window's decor view is handed over as the view to share.
        if (captureScreen)
            oks.setViewToShare(getWindow().getDecorView());

        oks.setComment(getString(R.string.tip_comment));
        oks.setSite(getString(R.string.app_name));
        if (isChineseLocale()) {
            oks.setSiteUrl(AppConstants.mobileUrl);
        } else {
            oks.setSiteUrl(AppConstants.websiteUrl);
        }
        oks.setSilent(silent);

        oks.setDialogMode();
        // launch share
        oks.show(this);
    }

    /** Share end */

    public void takeScreenShotOfWindow() {
        takeScreenShot(this.getWindow().getDecorView());
    }

    /** Take a screen shot */
    public void takeScreenShot(View v) {
        // take a screen shot
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();

        Rect frame = new Rect();
        v.getWindowVisibleDisplayFrame(frame);

        // The bitmap is cut to the window's visible display frame: with a frame whose top is 50 on
        // a 1080 by 1920 cache, the copy starts at y = 50 and is 1080 by 1870 pixels, dropping the
        // strip above it.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache(), frame.left, frame.top, frame.width(), frame.height());

        // Passing null makes saveBitmap build a timestamped name.
        saveBitmap(bitmap, null); // save image

        v.destroyDrawingCache();
    }

    /** Save Bitmap */
    public void saveBitmap(Bitmap bitmap, String fileName) {
         // A missing or read-only card stops the save with a toast before any path is built.
         if (!isSdCardMounted()) {
             UiFileUtils.showToast(context, R.string.user_error_no_sd);
             return;
         }

        // With no name, the file goes to Ninedroid/ScreenShot under external storage, named
        // ScreenShot_ plus the time as yyyy-MM-dd_HH-mm-ss and .png; two shots in the same second
        // get the same name, and the later one overwrites the first.
        if (null == fileName) {
            String fileSysSeparator = File.separator;
            String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date(System
                    .currentTimeMillis()));

            String fileFolder = Environment.getExternalStorageDirectory() + fileSysSeparator + "Ninedroid/ScreenShot";
            // If the folder cannot be made, the save ends quietly, with no toast.
            if (!UiFileUtils.ensureDirectory(fileFolder)) {
                return;
            }

            fileName = fileFolder + fileSysSeparator + "ScreenShot_" + fileDate + ".png";
        }

        if (bitmap == null)
            return;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e1) {
             Log.e("MainActivity", "takeScreenShot. e:" + e1.getMessage());
            e1.printStackTrace();
        }

    }

    /** Whether SD card is detected */
    public boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and removed states give false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

}
