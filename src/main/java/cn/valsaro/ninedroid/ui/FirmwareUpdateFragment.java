/*
 * Drives the firmware update screen for the connected vehicle. It fetches a version description
 * through FirmwareVersionChecker, downloads a zip or separate bin files through the bound
 * BinsCheckUpdateService, then flashes up to six images over the DeviceProtocol channel. Downloads
 * advance as a chain in onResult keyed by currentStep: each finished or already-present file
 * starts the next one. Flashing runs on a worker thread in runUpdate, which fills the shared image
 * arrays with loadFirmwareImage and writes each slot frame by frame with flashFirmware. That
 * thread reaches views only through uiHandler messages or runOnUiThread, while a Timer ticks
 * timerHandler every 100 ms during a flash.
 */
package cn.valsaro.ninedroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.common.VersionEntry;
import cn.valsaro.ninedroid.common.FirmwareVersionChecker;
import cn.valsaro.ninedroid.common.ZipExtractor;
import cn.valsaro.ninedroid.listener.ResultListener;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.device.StoragePaths;
import cn.valsaro.ninedroid.service.BinsCheckUpdateService;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.util.ByteHolder;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateFragment extends Fragment implements View.OnClickListener, ResultListener {
    private View rootView;
    View titleBackView;
    ImageView checkFwImage;
    ImageView releaseVersionImage;
    private Button lockButton;
    private Button updateButton;
    private Button cancelButton;
    EditText updateInfoText;
    boolean updating;
    ProgressBar firstProgressBar;
    ProgressBar secondProgressBar;
    /**
     * Overall fraction of the flash done, written by the update thread as (completedSteps +
     * stepProgress) / totalSteps; e.g. with 1 of 3 images done and half of the second written, (1
     * + 0.5) / 3 = 0.5.
     */
    float totalProgress;
    /**
     * Number of images scheduled by runUpdate; being a float, the progress division above is
     * floating point rather than integer division.
     */
    private float totalSteps;
    private int completedSteps;
    DeviceProtocol commandChannel;
    InputStream binStream;
    private InputStream binInputStream;
    /**
     * Image slots shared by loadFirmwareImage and flashFirmware, indexed 0 controller, 1 driver, 2
     * AHRS, 3 dashboard, 4 BLE, 5 BMS as in flashFirmware's log text; the data, size and checksum
     * arrays are filled together for one slot.
     */
    private ByteHolder[] firmwareImages = new ByteHolder[6];
    private int[] firmwareSizes = new int[6];
    private int[] firmwareChecksums = new int[6];
    /**
     * Accumulated by appendLog during flashing; nothing in this class clears it.
     */
    String logText = "";
    
    private ProtocolFactory channelFactory;
    private Timer progressTimer;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    FirmwareVersionChecker firmwareChecker = null;
    /**
     * Set only by waitForHandshake, and only when the channel count reaches 14.
     */
    boolean handshakeDone = false;
    float stepProgress;
    ProgressDialog progressDialog = null;
    /**
     * Device type the last version check was started for; stays -1 until checkFirmwareVersion
     * builds a version URL, so isDeviceType is false for every type before that.
     */
    private int deviceType = -1;

    Handler uiHandler;
    private Handler timerHandler;
    BinsCheckUpdateService.UpdateBinder updateService = null;
    /**
     * Which download the service is running, read by onResult: 1 is the file started from the
     * release image, 2 to 5 the controller, AHRS, driver and dashboard bins, 6 the zip, and 0
     * none.
     */
    int currentStep = 0;
    /**
     * Local file paths of downloaded bins, set by startDownload or buildDownloadUrls and read by
     * runUpdate; a null one means that image is not loaded on the non-mini path.
     */
    private String ctrlUrl = null;
    private String ahrsUrl = null;
    private String driverUrl = null;
    private String dashUrl = null;
    /**
     * Set by prepareDownload; zipPath is unzipped into zipDir on success, and runUpdate deletes
     * zipDir after reading the bins.
     */
    private String zipDir = null;
    private String zipPath = null;
    public Thread updateThread;
    public Thread workerThread;
    
    /**
     * Bound in onCreateView and unbound in onDestroy; updateService stays null until the
     * connection supplies it.
     */
    ServiceConnection serviceConnection = new FirmwareServiceConnection(this);

    /**
     * Both handlers exist from construction, before any view is created, so the update thread and
     * service callbacks always have a target to post to.
     */
    public FirmwareUpdateFragment() {
        uiHandler = new Handler(new UpdateFirmwareHandler(this));
        timerHandler = new ProgressHandler(this);
    }

    /**
     * Loading state is toggled only by posting to uiHandler, so these two helpers can be called
     * from the update thread.
     */
    private void showLoading() {
        uiHandler.sendEmptyMessage(16);
    }

    final void hideLoading() {
        uiHandler.sendEmptyMessage(15);
    }

    /**
     * wait for device handshake
     */
    private void waitForHandshake() {

        // Polls at most ten rounds (3000 ms in 300 ms steps) until the channel's getCount reaches
        // 14, writing the same two command pairs each round.
        int timeout = 3000;
        commandChannel.reset();
        commandChannel.stop();

        while (timeout > 0 && commandChannel.getCount() < 14) {
            try {
                commandChannel.writeCommandPair((byte) 0x1A, (byte) 0x08);
                commandChannel.writeCommandPair((byte) 0x66, (byte) 0x06);
                Thread.sleep(300);
                timeout -= 300;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // One more round always runs after the loop, even when the count was already reached,
        // giving the channel a final 300 ms before the check.
        try {
            commandChannel.writeCommandPair((byte) 0x1A, (byte) 0x08);
            commandChannel.writeCommandPair((byte) 0x66, (byte) 0x06);
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only a count of 14 or more marks the handshake done and posts message 1; running out of
        // time leaves handshakeDone unchanged and posts nothing.
        if (commandChannel.getCount() >= 14) {
            handshakeDone = true;
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Picks the warning text in priority order: no checker, forced release, test version,
     * otherwise the test-firmware warning; the positive button is handled by
     * FirmwareActionClickListener and the negative one by InformationNoOpClickListener.
     */
    final void showDownloadConfirm() {
        String message;
        if (firmwareChecker==null) {
            message=getString(R.string.nb_warning_download_fm);
        } else if (firmwareChecker.isForced()) {
            message=getString(R.string.nb_warning_lastest_release_fm);
        } else if (firmwareChecker.isUsingTestVersion()) {
            message=getString(R.string.nb_warning_download_fm);
        } else {
            message=getString(R.string.nb_warning_download_test_fm);
        }
        new AlertDialogBuilder(getActivity()).build()
                .setTitle(getString(R.string.waring))
                .setMessage(message)
                .setNegativeButton(getString(R.string.cancel),new InformationNoOpClickListener(this))
                .setPositiveButton(getString(R.string.sure), new FirmwareActionClickListener(this)).show();
    }

    final void showLatestVersionDialog() {
        String message = getString(R.string.current_fm_new);
        // A forced check replaces the current-version text with the new-release warning; the
        // buttons are disabled after the dialog is shown, and the dialog's positive button goes to
        // FirmwareEnableClickListener.
        if (firmwareChecker.isForced()){
            message = getString(R.string.nb_warning_new_release_fm);
        }
        new AlertDialogBuilder(getActivity()).build()
        .setTitle(getString(R.string.waring))
        .setMessage(message)
        .setPositiveButton(getString(R.string.sure), new FirmwareEnableClickListener(this)).show();
        disableButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The command channel and the service binding are set up before the layout is inflated;
        // the binding must stay paired with the unbind in onDestroy.
        channelFactory = new ProtocolFactory();
        commandChannel = channelFactory.createProtocol();
        Intent intent = new Intent(getActivity(), BinsCheckUpdateService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        rootView = inflater.inflate(R.layout.fragment_update_firmware, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Disabling means setClickable(false) plus gray text on white; enableButtons restores white
     * text on the shape drawable.
     */
    public void disableButtons() {
        lockButton.setClickable(false);
        updateButton.setClickable(false);
        cancelButton.setClickable(false);
        lockButton.setTextColor(Color.GRAY);
        lockButton.setBackgroundColor(Color.WHITE);
        updateButton.setTextColor(Color.GRAY);
        updateButton.setBackgroundColor(Color.WHITE);
        cancelButton.setTextColor(Color.GRAY);
        cancelButton.setBackgroundColor(Color.WHITE);
    }

    public void enableButtons() {
        lockButton.setClickable(true);
        updateButton.setClickable(true);
        cancelButton.setClickable(true);
        lockButton.setTextColor(Color.WHITE);
        lockButton.setBackgroundResource(R.drawable.shape);
        updateButton.setTextColor(Color.WHITE);
        updateButton.setBackgroundResource(R.drawable.shape);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundResource(R.drawable.shape);
    }

    /**
     * The release-version image starts invisible and all three buttons start disabled;
     * enableButtons is called later when a download chain ends.
     */
    private void initViews() {
        titleBackView = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleBackView.setOnClickListener(this);
        checkFwImage=(ImageView)rootView.findViewById(R.id.imgCheckFw);
        checkFwImage.setOnClickListener(this);
        
        releaseVersionImage = (ImageView)rootView.findViewById(R.id.imgReleaseVersion);
        releaseVersionImage.setOnClickListener(this);
        releaseVersionImage.setVisibility(View.INVISIBLE);
        lockButton = (Button)rootView.findViewById(R.id.up_btn_lock);
        lockButton.setOnClickListener(this);
        updateButton = (Button)rootView.findViewById(R.id.up_btn_fmupdate);
        updateButton.setOnClickListener(this);
        cancelButton = (Button)rootView.findViewById(R.id.up_btn_canel);
        cancelButton.setOnClickListener(this);
        updateInfoText = (EditText)rootView.findViewById(R.id.et_show_updateInfo);
        updating = false;
        firstProgressBar = (ProgressBar)rootView.findViewById(R.id.pg_1);
        firstProgressBar.setIndeterminate(false);
        secondProgressBar = (ProgressBar)rootView.findViewById(R.id.pg_2);
        secondProgressBar.setIndeterminate(false);
        powerManager=(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE); 
        // The wake lock is only created here; onResume acquires it and onPause releases it, so it
        // is held just while this screen is resumed.
        wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        disableButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                goBack();
                break;
            case R.id.imgCheckFw:
                // Checking versions requires a BLE connection as reported by
                // BaseApplication.bleState; otherwise only a toast is shown.
                if (BaseApplication.bleState.isConnected()) {
                    checkFirmwareVersion();
                } else {
                    if (getActivity()!=null) {
                        UiFileUtils.showToast(getActivity(), R.string.conn_waring);
                    }
                }
                break;
            case R.id.imgReleaseVersion:
                // Without a network the release download is refused with a toast before the
                // checker is touched.
                if(getActivity()!=null && !NetUtils.isNetworkAvailable(getActivity())){
                    UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
                    break;
                }
                // Forcing the checker makes prepareDownload, startDownload and buildDownloadUrls
                // use the folder without the t suffix.
                firmwareChecker.setForced(true);

                String binDir = null;
                String binName = StoragePaths.tempFileName;
                int curType = BaseApplication.getInstance().getDeviceType();

                String binUrl = null;
                // Remote and local folders both embed the controller version text; e.g. type 1
                // with version text 1.2 gives a remote folder ending in v1.2/ and local folder
                // ValsaroV1.2/, and the file name follows the locale. Type 3 and unknown types
                // leave both null and get the error dialog.
                switch (curType) {
                    case 1:
                        binUrl = AppConstants.valsaroDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"/";
                        if (isChineseLocale()) {
                            binUrl += AppConstants.chVersionFileName;
                            binName = StoragePaths.chineseFileName;
                        } else {
                            binUrl += AppConstants.egVersionFileName;
                            binName = StoragePaths.englishFileName;
                        }
                        break;
                    case 2:
                        binUrl = AppConstants.valsaroOneDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"/";
                        if (isChineseLocale()) {
                            binUrl += AppConstants.chOneVersionFileName;
                            binName = StoragePaths.chineseFileName;
                        } else {
                            binUrl += AppConstants.egOneVersionFileName;
                            binName = StoragePaths.englishFileName;
                        }
                        break;
                    case 3:
                        break;
                }
                if (binUrl == null || binDir == null) {
                    String errorMsg = getString(R.string.fw_error_type) + "(TYPE_ID:" + curType + ")" + getString(R.string.fw_not_support);
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.build();
                    builder.setTitle(getString(R.string.waring));
                    builder.setMessage(errorMsg);
                    builder.show();
                } else {
                    // The type must match the one the version check ran for, otherwise message 14
                    // is posted; a controller version of zero or below gets the too-low warning
                    // instead of a download.
                    if(!isDeviceType(curType)){
        				uiHandler.sendEmptyMessage(14);
        			}else if(firmwareChecker.getCtrlVersion()<=0){
        				AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        				builder.build();
        				builder.setTitle(getString(R.string.waring));
        				builder.setMessage(getString(R.string.nb_warning_version_too_low) + "(V" + firmwareChecker.getCtrlVersionText() + ")");
        				builder.show();
        			}else{
                        // Step 1 tells onResult that success, fail and cancel for this download
                        // all post message 10.
                        currentStep = 1;
                        postStatusMessage(true, getString(R.string.fw_reading_version));
                        updateServiceNotification(binUrl, binName, binDir);
        			}
                
                }
                break;
            case R.id.up_btn_fmupdate:
                // BaseApplication.setUpdating(true) is set before updateThread starts, so goBack
                // refuses to leave while the flag stays set; the timer starts after the thread.
                disableButtons();
                showLoading();
                BaseApplication.setUpdating(true);
                updateThread = new Thread(new FirmwareUpdateTask());
                updateThread.start();
                startProgressTimer();
                break;
            case R.id.up_btn_lock:
                // Writes the short value 1 at 112 through the channel; no reply is awaited here.
                commandChannel.writeShort((byte) 112, (short) 1);
                break;
            case R.id.up_btn_canel:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving is blocked with a toast while BaseApplication reports an update in progress;
     * otherwise the activity pops one back-stack entry.
     */
    public void goBack() {
        if (getActivity() != null) {
        	if(BaseApplication.isUpdating()){
        		UiFileUtils.showToast(getActivity(), R.string.fw_update_wait);
        	}else{
                ((MainActivity) getActivity()).popBackStackOnce();
        	} 
        }
    }
    
    public void appendLog(String s) {
        logText += s;
    }

    public void flushChannel() {
        commandChannel.start();
    }

    /**
     * Returns -1 as soon as the channel reports busy, and 0 only after it stayed not busy for
     * about timeout one-millisecond sleeps; flashFirmware treats 0 as a timeout, so for it the
     * busy state is the success signal.
     */
    public int waitWhileBusy(int timeout) {
        int status;
        while (timeout > 0) {
            if (!commandChannel.isBusy()) {
                timeout -= 1;
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                status = -1;
                return status;
            }
        }

        status = 0;
        return status;

    }

    /**
     * Maps channel status codes 1 to 8 to log lines; any other value, including negative ones,
     * logs Unknown error.
     */
    void logIapError(int status) {
        String message;
        switch (status) {
            case 1:
                message = "Data size out of range! \r\n";
                break;
            case 2:
                message = "Erase flash failed! \r\n";
                break;
            case 3:
                message = "Write flash failed! \r\n";
                break;
            case 4:
                message = "The vehicle is not at lock mode! \r\n";
                break;
            case 5:
                message = "The index is illegal! \r\n";
                break;
            case 6:
                message = "The IAP bus is busy! \r\n";
                break;
            case 7:
                message = "Frame form error! \r\n";
                break;
            case 8:
                message = "CRC error! \r\n";
                break;
            default:
                message = "Unknown error! \r\n";
                break;
        }

        appendLog(message);
    }

    /**
     * Posts message 17 with the text as obj; runUpdate sends both its failure strings and its
     * final success string this way.
     */
    void postFailure(String log) {
        Message msg = new Message();
        msg.what = 17;
        msg.obj = log;
        uiHandler.sendMessage(msg);
    }

    /**
     * Writes one loaded slot in four phases: a header carrying the image size, data frames of
     * blockSize bytes, a frame carrying the checksum, then a final frame with no payload. Each
     * awaited phase uses waitWhileBusy and returns false on timeout or a non-zero channel status
     * after logging the reason. The slot must have been filled by loadFirmwareImage first.
     */
    boolean flashFirmware(int fileIndex) {
        int deviceAddress;
        int remaining;
        int chunkIndex = 0;
        int blockSize;
        int bytesWritten;
        int frameIndex = 0;
        boolean miniDevice;

        // The slot selects the device address: the controller uses the channel's current mode
        // value, the other slots fixed addresses, and an unknown slot uses 0.
        switch (fileIndex) {
            case 0:
                appendLog("Begin to update controller's firmware\r\n");
                deviceAddress = commandChannel.getMode();
                break;
            case 1:
                appendLog("Begin to update driver's firmware\r\n");
                deviceAddress = 254;
                break;
            case 2:
                appendLog("Begin to update AHRS's firmware\r\n");
                deviceAddress = 4;
                break;
            case 3:
                appendLog("Begin to update dashboard's firmware\r\n");
                deviceAddress = 7;
                break;
            case 4:
                appendLog("Begin to update BLE's firmware\r\n");
                deviceAddress = 11;
                break;
            case 5:
                appendLog("Begin to update BMS's firmware\r\n");
                deviceAddress = 12;
                break;
            default:
                deviceAddress = 0;
                break;
        }

        appendLog("Attempt to enter IAP mode...\r\n");
        flushChannel();
        // Command code 7 with length 4 carries the image size as the bytes from
        // ByteConverter.intToBytes.
        commandChannel.writeHeader((byte) deviceAddress, (byte) 4, (byte) 7, (byte) 0, ByteConverter.intToBytes(firmwareSizes[fileIndex]));

        if (waitWhileBusy(2000) == 0) {
            appendLog("Timeout!\r\n");
            return false;
        }

        appendLog("Enter IAP mode succeed!\r\n");
        // 1% of the slot is credited once this first header is answered, so progress moves before
        // the first data frame.
        stepProgress = 0.01F;
        totalProgress = (completedSteps + stepProgress) / totalSteps;
        appendLog("Write flash sectors.");
        commandChannel.writeCommand((byte) 0);
        
        // Frames carry 128 bytes on device type 3 and 50 bytes otherwise; both fit the 200-byte
        // frame buffer below.
        miniDevice = BaseApplication.getInstance().getDeviceType() == 3;
        if(miniDevice){
	        blockSize = 128;
        }else{
        	blockSize = 50;
        }

        int firmwareAddr = 0;
        // Each frame copies min(remaining, blockSize) bytes; e.g. a 120-byte image with blockSize
        // 50 goes out as frames 0, 1 and 2 carrying 50, 50 and 20 bytes.
        while (firmwareAddr < firmwareSizes[fileIndex]) {
            // A dot is logged each time the address enters a new 2048-byte chunk, so a 5000-byte
            // image logs two dots.
            if (firmwareAddr / 2048 > chunkIndex) {
                appendLog(".");
            }

            chunkIndex = firmwareAddr / 2048;
            // Data frames cover 1% to 99% of the slot; e.g. at address 500 of 1000 bytes
            // stepProgress is (1 + 98 * 0.5) / 100 = 0.5.
            stepProgress = (1.0F + 98.0F * (float) firmwareAddr / (float) firmwareSizes[fileIndex]) / 100.0F;

            totalProgress = (completedSteps + stepProgress) / totalSteps;

            remaining = firmwareSizes[fileIndex] - firmwareAddr;
            if (remaining <= blockSize) {
                bytesWritten = remaining;
            } else {
                bytesWritten = blockSize;
            }

            flushChannel();
            byte[] data = new byte[200];

            for (int i = 0; i < bytesWritten; i++) {
                data[i] = firmwareImages[fileIndex].data[firmwareAddr + i];
            }

            // Command code 8 carries the frame length, the running frame index and the buffer, of
            // which only the first bytesWritten bytes were filled.
            commandChannel.writeHeader((byte) deviceAddress, (byte) bytesWritten, (byte) 8, (byte) frameIndex, data);

            if (waitWhileBusy(1500) == 0) {
                appendLog("\r\nTimeout!\r\n");
                return false;
            }

            // The status is read after the reply and any non-zero value stops the slot, so frames
            // are never resent.
            if (commandChannel.getStatus() != 0) {
                logIapError(commandChannel.getStatus());
                return false;
            }
            frameIndex++;
            firmwareAddr += bytesWritten;
        }

        appendLog("\r\nWrite flash succeed!\r\n");
        appendLog("Verify CRC...\r\n");
        flushChannel();
        // Verification sends the complement-of-byte-sum value that loadFirmwareImage stored for
        // this slot, with command code 9.
        byte[] firmwareCrc = ByteConverter.intToBytes(firmwareChecksums[fileIndex]);
        commandChannel.writeHeader((byte) deviceAddress, (byte) 4, (byte) 9, (byte) 0, firmwareCrc);
        if (waitWhileBusy(1500) == 0) {
            appendLog("\r\nTimeout!\r\n");
            return false;
        }

        if (commandChannel.getStatus() != 0) {
            logIapError(commandChannel.getStatus());
            return false;
        }

        appendLog("Verify CRC succeed!\r\n");
        // 99.5% after the checksum is accepted; the remaining half percent is credited only when
        // the final frame is sent.
        stepProgress = 0.995F;
        totalProgress = (completedSteps + stepProgress) / totalSteps;
        System.out.println("3--->--" +totalProgress);
        
        // On the mini, the controller and BLE images are not followed by a restart
        if (!miniDevice || miniDevice && fileIndex != 4 && fileIndex != 0) {
            appendLog("Restart System...\r\n");
            flushChannel();
            // Command code 10 with zero length; no reply is awaited before the slot is counted as
            // written.
            commandChannel.writeHeader((byte) deviceAddress, (byte) 0, (byte) 10, (byte) 0, new byte[0]);
            appendLog("Bin file writing done!\r\n");
            stepProgress = 1.00F;
            totalProgress = (completedSteps + stepProgress) / totalSteps;
            System.out.println("4-----" +totalProgress);
        }
        // Returns true also when the final frame is skipped on the mini.
        return true;

    }

    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Each tick posts a fresh Message to timerHandler; startProgressTimer schedules this
            // every 100 ms.
            Message message = new Message();
            timerHandler.sendMessage(message);
            message.what = 1;
        }
    }

    public class FirmwareUpdateTask implements Runnable {
        @Override
        public void run() {
            // Runs the whole flash on updateThread so the channel waits and sleeps stay off the
            // main thread.
            runUpdate();
        }
    }

    /**
     * Checks the firmware version, then waits for the device handshake.
     */
    public class VersionCheckTask implements Runnable {
        @Override
        public void run() {
            // Both run in sequence on the calling thread, so the handshake polling blocks it for
            // up to about 3.3 s.
            checkFirmwareVersion();
            waitForHandshake();
        }
    }

    /**
     * Checks the lock bit, loads the images for the device type, flashes them in a fixed order and
     * reports through uiHandler. Every exit after a failed flash sleeps 500 ms, stops the timer,
     * posts its failure string and clears updating, skipping the remaining slots.
     */
    public void runUpdate() {
        try {
            commandChannel.writeCommandPair((byte) 29, (byte) 2);

            Thread.sleep(200L);

            // Read 200 ms after requesting it; only mask 2 counts, e.g. 6 & 2 = 2 proceeds while 5
            // & 2 = 0 clears the updating flag, shows the lock warning and stops the timer.
            int locked = commandChannel.readShortAt(29) & 2;

            if (locked == 0) {
                BaseApplication.setUpdating(false);
                getActivity().runOnUiThread(new SensorLockWarningRunnable(this));
                stopProgressTimer();
            } else {
            	getActivity().runOnUiThread(new OpenSlidingMenuRunnable(this));
                updating = true;
                totalSteps = 0;
                // On device type 3 the images come from raw resources, so neither download nor
                // checker is needed: codes 2, 10 and 11 fill slots 0, 4 and 5, flashed in that
                // order.
                if (BaseApplication.getInstance().getDeviceType() == 3) {
                    loadFirmwareImage(2, null);
                    loadFirmwareImage(10, null);
                    loadFirmwareImage(11, null);
                    totalSteps += 3;
                	
                	getActivity().runOnUiThread(new ClearTextRunnable(this));
                    completedSteps = 0;
                    if (!flashFirmware(0)) {
                        Thread.sleep(500);
                        stopProgressTimer();
                        postFailure(getString(R.string.nb_updrive_false));
                        updating = false;
                        return;
                    }

                    completedSteps++;

                    if (!flashFirmware(4)) {
                        Thread.sleep(500);
                        stopProgressTimer();
                        postFailure(getString(R.string.nb_updrive_false));
                        updating = false;
                        return;
                    }

                    completedSteps++;     
                    
                    if (!flashFirmware(5)) {
                        Thread.sleep(500);
                        stopProgressTimer();
                        postFailure(getString(R.string.nb_upahrs_false));
                        updating = false;
                        return;
                    }
                    completedSteps++;                
                } else {
                    // The non-mini path relies on the checker's update flags to know which images
                    // to load and flash.
                    if (firmwareChecker == null) {
                        return;
                    }

                    // An image is loaded and counted only when the checker reports an update and
                    // its local path is set; codes 2 to 5 map to slots 0, 2, 1 and 3.
                    if (firmwareChecker.hasCtrlUpdate() && ctrlUrl != null) {
                        loadFirmwareImage(2, ctrlUrl);
                        totalSteps += 1;
                    }

                    if (firmwareChecker.hasAhrsUpdate() && ahrsUrl != null) {
                        loadFirmwareImage(3, ahrsUrl);
                        totalSteps += 1;
                    }
                    if (firmwareChecker.hasDriverUpdate() && driverUrl != null) {
                        loadFirmwareImage(4, driverUrl);
                        totalSteps += 1;
                    }
                    if (commandChannel.isConnected() && firmwareChecker.hasDashboardUpdate() && dashUrl != null) {
                        loadFirmwareImage(5, dashUrl);
                        totalSteps += 1;
                    }
                    // Runs after all selected bins are in memory; the flashing below reads only
                    // the image arrays.
                    deleteFile(zipDir);
                    getActivity().runOnUiThread(new ClearTextRunnableAlt(this));

                    completedSteps = 0;

                    // Flash order is dashboard, driver, AHRS, then controller, each only when the
                    // checker reports an update for it.
                    if (commandChannel.isConnected() && firmwareChecker.hasDashboardUpdate()) {
                        flashFirmware(3);
                        completedSteps++;
                    }


                    if (firmwareChecker.hasDriverUpdate()) {
                        if (!flashFirmware(1)) {
                            Thread.sleep(500);
                            stopProgressTimer();
                            postFailure(getString(R.string.nb_updrive_false));
                            updating = false;
                            return;
                        }
                        completedSteps++;
                    }

                    if (firmwareChecker.hasAhrsUpdate()) {
                        if (!flashFirmware(2)) {
                            Thread.sleep(500);
                            stopProgressTimer();
                            postFailure(getString(R.string.nb_upahrs_false));
                            updating = false;
                            return;
                        }
                        completedSteps++;
                    }

                    if (firmwareChecker.hasCtrlUpdate()) {
                        if (!flashFirmware(0)) {
                            Thread.sleep(500);
                            stopProgressTimer();
                            postFailure(getString(R.string.nb_upmaster_false));
                            updating = false;
                            return;
                        }
                        completedSteps++;
                    }
                }

                // After all slots, the success string travels through postFailure as message 17,
                // the same path the failures use.
                Thread.sleep(500);
                stopProgressTimer();
                postFailure(getString(R.string.nb_update_sucess));
                updating = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases what onResume acquired; the lock is held only while the fragment is resumed.
        wakeLock.release();
    }

    public void startProgressTimer() {
        // An existing Timer is reused; stopProgressTimer nulls it after cancel because a cancelled
        // java.util.Timer cannot take new tasks.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        progressTimer.scheduleAtFixedRate(new ProgressTimerTask(), 1, 100);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onStart() {
        super.onStart();
        SlidingFragmentActivity fragmentActivity = (SlidingFragmentActivity) getActivity();
        // Sets the sliding menu's above touch mode to 0 while this screen is shown.
        fragmentActivity.getSlidingMenu().setTouchModeAbove(0);
    }

    @Override
    public void onResult(Object result) {
        // The entry's name is the event: cancel, error, fail, loading or success. For steps 2 to
        // 5, fail and success both move to the next bin the checker marks for update, in the order
        // AHRS, driver, dashboard, so an existing file reported as fail is simply skipped; when
        // none is left, showDownloadFailure ends the chain.
        VersionEntry entry = (VersionEntry) result;
        if(entry==null) return;
        
        String action=entry.getName();
        
        // Cancel clears the status, toasts for the step and resets currentStep to 0; only step 1
        // also posts message 10.
        if (action.equals("cancel")) {
            postStatusMessage(false, null);
            if (currentStep == 1) {
            	UiFileUtils.showToast(getActivity(),R.string.fw_download_log_cancel);
                uiHandler.sendEmptyMessage(10);
            }else if (currentStep == 2 || currentStep == 3 || currentStep == 4 || currentStep == 5 || currentStep == 6){
            	UiFileUtils.showToast(getActivity(),R.string.fw_download_bin_cancel);
            }
            currentStep = 0;
        }else if (action.equals("error")) {
        	postStatusMessage(false, null);
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.build();
            builder.setTitle(getString(R.string.waring));
            builder.setMessage(
            		getString(R.string.fw_download_error)
            		+"(" +entry.getText()+")\n\n"
            		+getString(R.string.fw_try_again));
            // The retry buttons depend on the step: step 1 uses EmptyClickListener and
            // LinkClickListener, bin and zip steps use ActionClickListener2 and
            // SendCheckClickListener.
            if (currentStep == 1) {
           	 builder.setNegativeButton(getString(R.string.cancel),new EmptyClickListener(this));
           	 builder.setPositiveButton(getString(R.string.sure), new LinkClickListener(this)); 
            }else if (currentStep == 2 || currentStep == 3 || currentStep == 4 || currentStep == 5 || currentStep == 6){
           	 builder.setNegativeButton(getString(R.string.cancel),new ActionClickListener2(this));
           	 builder.setPositiveButton(getString(R.string.sure), new SendCheckClickListener(this)); 
            }
            
            builder.show();
            currentStep = 0;
        } else if (action.equals("fail")) {
            postStatusMessage(false, null);
            if (currentStep == 1) {
                uiHandler.sendEmptyMessage(10);
            } else if (currentStep == 2) {
                // Step 2 was the controller, so the chain continues with AHRS, then driver, then
                // dashboard.
                if (firmwareChecker.hasAhrsUpdate()) {
                    startDownload(3);
                } else if (firmwareChecker.hasDriverUpdate()) {
                    startDownload(4);
                } else if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 3) {
                if (firmwareChecker.hasDriverUpdate()) {
                    startDownload(4);
                } else if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 4) {
                if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 5) {
                showDownloadFailure();
                currentStep = 0;
            } else if(currentStep == 6) {  
            	 showDownloadFailure();
            	currentStep = 0;
            }
            
        } else if (action.equals("loading")) {
        	postStatusMessage(true, null);
            String message = "";
            // The text is the step's label, a space, entry.getNumber() and a percent sign; steps
            // outside 1 to 6 leave it empty.
            if(currentStep == 1){
            	message=getString(R.string.fw_download_log_progress)+ " " +entry.getNumber()+"%";
            }else if(currentStep == 2){
            	message=getString(R.string.fw_download_ctrl_progress) + " " +entry.getNumber()+"%";
            }else if(currentStep == 3){
            	message=getString(R.string.fw_download_ahrs_progress)+ " " +entry.getNumber()+"%";
            }else if(currentStep == 4){
            	message=getString(R.string.fw_download_driv_progress)+ " " +entry.getNumber()+"%";
            }else if(currentStep == 5){
           	 	message=getString(R.string.fw_download_dash_progress)+ " " +entry.getNumber()+"%";
            }else if(currentStep == 6){
            	message=getString(R.string.fw_download_zip_progress)+ " " +entry.getNumber()+"%"; 
            }
            progressDialog.setMessage(message);
        } else if (action.equals("success")) {
            if (currentStep == 1) {
                uiHandler.sendEmptyMessage(10);
                postStatusMessage(false, null);
            } else if (currentStep == 2) {
                if (firmwareChecker.hasAhrsUpdate()) {
                    startDownload(3);
                } else if (firmwareChecker.hasDriverUpdate()) {
                    startDownload(4);
                } else if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 3) {
                if (firmwareChecker.hasDriverUpdate()) {
                    startDownload(4);
                } else if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 4) {
                if (firmwareChecker.hasDashboardUpdate()) {
                    startDownload(5);
                } else {
                    showDownloadFailure();
                    currentStep = 0;
                }
            } else if(currentStep == 5) {
                showDownloadFailure();
                currentStep = 0;
            } else if(currentStep == 6) {  
            	// For the zip, success unzips into zipDir and then calls showDownloadFailure while
            	// currentStep is still 6, which builds the bin paths; an unzip error is only
            	// logged.
            	try{
            		ZipExtractor.unzip(zipPath, zipDir);
            		showDownloadFailure();
            	}catch(Exception e){
            		Log.e("UpdateFirmwareFragment", "Happened error when unzip bins. e:"+e.getMessage());
            		e.printStackTrace();
            	}
            	currentStep = 0;
            }
        }
    }

    /**
     * Maps request codes to slots (2 to 0, 3 to 2, 4 to 1, 5 to 3, 10 to 4, 11 to 5), reads the
     * whole image into the slot and stores its size and checksum. Unknown codes return at once; on
     * types other than 3 a null path also returns, leaving the slot untouched. I/O errors are only
     * logged.
     */
    private void loadFirmwareImage(int fileIndex, String update) {
        int fileIndex1;
        switch (fileIndex) {
            case 2:
                fileIndex1 = 0;
                break;
            case 3:
                fileIndex1 = 2;
                break;
            case 4:
                fileIndex1 = 1;
                break;
            case 5:
                fileIndex1 = 3;
                break;
            case 10:
                fileIndex1 = 4;
                break;
            case 11:
                fileIndex1 = 5;
                break;
            default:
                fileIndex1 = -1;
                break;
        }
        
        if (fileIndex1 < 0) {
            return;
        }
        
        try {
            if (BaseApplication.getInstance().getDeviceType() != 3){
            	if(update==null) return;
                FileInputStream file = new FileInputStream(update);
                binInputStream = new BufferedInputStream(file);
                // The buffer size comes from available() on the buffered stream, and the bytes are
                // taken with a single read call.
                byte[] tempBuffer = new byte[binInputStream.available()];
                binInputStream.read(tempBuffer);
                firmwareImages[fileIndex1] = new ByteHolder(tempBuffer.length);
                for (int i = 0; i < tempBuffer.length; i++) {
                   firmwareImages[fileIndex1].data[i] = tempBuffer[i];
                }
                firmwareSizes[fileIndex1] = tempBuffer.length;
                binInputStream.close();
            } else {
            	// On type 3 the path argument is not used; slots 0, 4 and 5 come from bundled raw
            	// resources.
            	if (fileIndex1 == 0) {
            		binInputStream = getActivity().getResources().openRawResource(R.raw.mini_driver_v015);
				} else if(fileIndex1 == 4){
					binInputStream = getActivity().getResources().openRawResource(R.raw.mini_ble_v015);
				}else if(fileIndex1 == 5){
					binInputStream = getActivity().getResources().openRawResource(R.raw.mini_bms_v020);
				}
            	byte[] tempBuffer = new byte[binInputStream.available()];
                binInputStream.read(tempBuffer);
                firmwareImages[fileIndex1] = new ByteHolder(tempBuffer.length);
                for (int i = 0; i < tempBuffer.length; i++) {
                    firmwareImages[fileIndex1].data[i] = tempBuffer[i];
                }
                firmwareSizes[fileIndex1] = tempBuffer.length;
                binInputStream.close();
            }
            // The checksum is the bitwise complement of the sum of unsigned byte values; e.g.
            // bytes 0x01 and 0xFF sum to 1 + 255 = 256 and are stored as ~256 = -257.
            int checksum = 0;
            int i = 0;
            while (i < firmwareSizes[fileIndex1]) {
                // Java bytes are signed, so a negative byte gets 256 added to count its unsigned
                // value, e.g. -1 counts as 255.
                if (firmwareImages[fileIndex1].data[i] < 0) {
                    checksum += firmwareImages[fileIndex1].data[i] + 256;
                } else {
                    checksum += firmwareImages[fileIndex1].data[i];
                }
                i++;
            }

            firmwareChecksums[fileIndex1] = ~checksum;
        } catch (FileNotFoundException e) {
        	Log.e("UpdateFirmwareFragment", "Happened error in readBinFile. e:"+e.getMessage());
        	e.printStackTrace();
        }catch (IOException e) {
        	Log.e("UpdateFirmwareFragment", "Happened error in readBinFile. e:"+e.getMessage());
        	e.printStackTrace();
        } 
    }
    private void showDownloadFailure() {
    	// Ends a download chain: at step 6 the bin paths are derived from the unzipped folder
    	// first, then the buttons are re-enabled, the update warning is shown and the status
    	// message cleared.
    	if(currentStep == 6){
   	 		buildDownloadUrls();
    	}
        enableButtons();
        if(getActivity()!=null){
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.build();
            builder.setTitle(getString(R.string.waring));
            builder.setMessage(getString(R.string.nb_warning_update_fm));
            builder.show();
        }
        postStatusMessage(false, null);
    }
    
    private void showProgressOnUi(){
    	// Posts StartServiceDialogRunnable to the UI thread only while the fragment is attached.
    	if(getActivity()!=null){
    		getActivity().runOnUiThread(
    				new StartServiceDialogRunnable(this));
		}
    }
    
    /** Hands a download to the bound update service */
    void updateServiceNotification(String url,String fileName,String saveDir){
        // An unbound service downloads nothing and shows the UI runnable instead; when bound, url,
        // folder and name are set before startUpdate.
        if(updateService == null){
        	showProgressOnUi();
        } else {
        	updateService.setUrl(url);
        	updateService.setSaveDir(saveDir);
        	updateService.setFileName(fileName);
        	updateService.startUpdate();
        }
    }
    
    final void onCheckClicked() {
        // Downloading needs a checker from an earlier version check; without one only a toast is
        // shown.
        if(firmwareChecker == null){
        	if(getActivity() !=null){
        		UiFileUtils.showToast(getActivity(), getString(R.string.fw_no_check_version));
        	}
        }else{
        	prepareDownload();
        }
    }
    
   /** check file is exist */
    private boolean fileExists(String filePath){
    	 File mFile = new File(filePath);
    	 // True only for an existing regular file; a directory at that path gives false.
    	 if (mFile.exists() && mFile.isFile()) {
			return true;
		}
    	return false;
    }
    
    /**
     * Prepare to download the firmware zip.
     */
    private boolean prepareDownload() {
        // Builds remote and local folders for the zip, plain vX/ for a test version or forced
        // check, otherwise vXt/, and records zipPath and zipDir for the unzip and cleanup. An
        // existing zip is not downloaded again but reported as fail at step 6, which makes
        // showDownloadFailure build the bin paths. Always returns false.
        String binUrl = null;
        String binDir = null;
        String binName = null;
        String binInfo = "";
        
        if (firmwareChecker!=null) {
            int curType = BaseApplication.getInstance().getDeviceType();
            switch (curType) {
                case 1:
                    if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                        binUrl = AppConstants.valsaroDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"/";
                    }else{
                        binUrl = AppConstants.valsaroDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"t/";
                        binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"t/";
                    }
                    binName = AppConstants.controllerVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.zipExtension;
                    binInfo = getString(R.string.fw_start_download_zip);
                    zipPath = binDir+binName;
                    zipDir = binDir;
                    
                    
                    break;
                case 2:
                    if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                        binUrl =  AppConstants.valsaroOneDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"/";
                    }else{
                        binUrl = AppConstants.valsaroOneDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"t/";
                        binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"t/";
                    }
                    binName = AppConstants.oneVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.oneZipExtension;
                    binInfo = getString(R.string.fw_start_download_zip);
                    zipPath = binDir+binName;
                    zipDir = binDir;
                    break;
                case 3:
                    break;
            }
            if (binUrl == null || binDir == null) {
                String errorMsg = getString(R.string.fw_error_type) + "(TYPE_ID:" + curType + ")" + getString(R.string.fw_not_support);
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.build();
                builder.setTitle(getString(R.string.waring));
                builder.setMessage(errorMsg);
                builder.show();
            } else {
			    if(!isDeviceType(curType)){
				     uiHandler.sendEmptyMessage(14);
			    }else{
				     if (binName == null) {
				    	 currentStep = 6;
					} else if (fileExists(binDir + binName)) {
				    	 currentStep = 6;
				         onResult(new VersionEntry("fail"));
					} else {
				    	 // The service gets the full file URL with the name appended, and step 6
				    	 // is set so onResult handles the zip.
				    	 updateServiceNotification(binUrl+binName,binName,binDir);
				    	 currentStep = 6;
						 postStatusMessage(true, binInfo);
					} 
			    }
            }
        }
        return false;
    }
    
    private void buildDownloadUrls(){
    	// Sets the four local bin paths inside the unzipped folder from the checker's versions,
    	// using the same folder choice as prepareDownload so they match where the zip was
    	// extracted. Type 2 sets only the controller path; other types leave all four as they
    	// were.
    	if(firmwareChecker!= null){
            int curType = BaseApplication.getInstance().getDeviceType();
             switch (curType) {
                  case 1:
                	  String binDir;
                      if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                          binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"/";
                      }else{
                          binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"t/";
                      }
                      ctrlUrl = binDir+AppConstants.controllerVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.binExtension;
                      ahrsUrl = binDir+AppConstants.ahrsVersionPrefix+firmwareChecker.getAhrsVersion()+AppConstants.binExtension;
                      driverUrl = binDir+AppConstants.driverVersionPrefix+firmwareChecker.getDriverVersion()+AppConstants.binExtension;
                      dashUrl = binDir+AppConstants.dashboardVersionPrefix+firmwareChecker.getDashboardVersion()+AppConstants.binExtension;
                      break;
                  case 2:
                      if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                          binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"/";
                      }else{
                          binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"t/";
                      }
                      ctrlUrl = binDir+AppConstants.oneVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.oneBinExtension;
                      ahrsUrl = null;
                      driverUrl = null;
                      dashUrl = null;
                      break;
                  default:
                	  break;
             }
          }
    }

    /**
     * Start bins download service.
     *
     * @param fileType
     */
    private boolean startDownload(int fileType) {
        // Starts one bin download (2 controller, 3 AHRS, 4 driver, 5 dashboard) with the same
        // folder scheme as prepareDownload, recording its local path before the download finishes.
        // For type 2 only the controller is fetched; codes 3 to 5 send fail at step 0, which only
        // clears the status. An existing file is reported as fail at its step so onResult moves
        // on. Always returns false.
        String binUrl = null;
        String binDir = null;
        String binName = null;
        String binInfo = "";
        if (firmwareChecker!=null) {
            int curType = BaseApplication.getInstance().getDeviceType();
            switch (curType) {
                case 1:
                    if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                        binUrl = AppConstants.valsaroDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"/";
                    }else{
                        binUrl = AppConstants.valsaroDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"t/";
                        binDir = StoragePaths.baseDir + "ValsaroV"+firmwareChecker.getCtrlVersionText()+"t/";
                    }
                    switch (fileType) {
                        case 2:
                            binName = AppConstants.controllerVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.binExtension;
                            binInfo = getString(R.string.fw_start_download_ctrl);
                            ctrlUrl = binDir + binName;
                            binUrl+=binName;
                            break;
                        case 3:
                            binName = AppConstants.ahrsVersionPrefix+firmwareChecker.getAhrsVersion()+AppConstants.binExtension;
                            binInfo = getString(R.string.fw_start_download_ahrs);
                            ahrsUrl = binDir + binName;
                            binUrl+=binName;
                            break;
                        case 4:
                            binName = AppConstants.driverVersionPrefix+firmwareChecker.getDriverVersion()+AppConstants.binExtension;
                            binInfo = getString(R.string.fw_start_download_driv);
                            driverUrl = binDir + binName;
                            binUrl+=binName;
                            break;
                        case 5:
                            binName = AppConstants.dashboardVersionPrefix+firmwareChecker.getDashboardVersion()+AppConstants.binExtension;
                            binInfo = getString(R.string.fw_start_download_dash);
                            dashUrl = binDir + binName;
                            binUrl+=binName;
                            break;
                    }
                    break;
                case 2:
                    if(firmwareChecker.isUsingTestVersion()||firmwareChecker.isForced()){
                        binUrl = AppConstants.valsaroOneDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"/";
                        binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"/";
                    }else{
                        binUrl = AppConstants.valsaroOneDownloadDirUrl + "v"+firmwareChecker.getCtrlVersionText()+"t/";
                        binDir = StoragePaths.baseDir + "ValsaroOneV"+firmwareChecker.getCtrlVersionText()+"t/";
                    }
                    switch (fileType) {
                        case 2:
                            binName = AppConstants.oneVersionPrefix+firmwareChecker.getCtrlVersionText()+AppConstants.oneBinExtension;
                            binInfo = getString(R.string.fw_start_download_ctrl);
                            ctrlUrl = binDir + binName;
                            binUrl+=binName;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            currentStep = 0;
                            onResult(new VersionEntry("fail"));
                            return false;
                    }
                    break;
                case 3:
                    break;
            }
            if (binUrl == null || binDir == null) {
                String errorMsg = getString(R.string.fw_error_type) + "(TYPE_ID:" + curType + ")" + getString(R.string.fw_not_support);
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.build();
                builder.setTitle(getString(R.string.waring));
                builder.setMessage(errorMsg);
                builder.show();
            } else {
			    if(!isDeviceType(curType)){
					uiHandler.sendEmptyMessage(14);
			    }else if(curType == 1||fileType==2){
					if (binName == null) {
						currentStep = 0;
					} else if (fileExists(binDir + binName)) {
						currentStep = fileType;
						onResult(new VersionEntry("fail"));
					} else {
						updateServiceNotification(binUrl, binName, binDir);
						currentStep = fileType;
						postStatusMessage(true, binInfo);
					}
			    }
            }
        }
        return false;
    }
    
    boolean isDeviceType(int deviceType){  
		// Compares with the type recorded by checkFirmwareVersion, which is -1 until a version URL
		// was built.
		return this.deviceType == deviceType;
    }
    
    final void resetChecker(){
		// Cancels any fetch in flight, destroys and drops the checker, then checkFirmwareVersion
		// builds a new one.
		if(firmwareChecker!=null){
			if (firmwareChecker.isLoading()) {
				firmwareChecker.cancelFetch();
			}
			firmwareChecker.destroy();
			firmwareChecker = null;
		}
		checkFirmwareVersion();
    }
    
    private void showWarningDialog(String message) {
    	   // Configures a two-button warning with FirmwareNoOpClickListener on cancel and
    	   // FirmwareCheckClickListener on confirm.
    	   AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
           builder.build();
           builder.setTitle(getString(R.string.waring));
           builder.setMessage(message);
           builder.setNegativeButton(getString(R.string.cancel),new FirmwareNoOpClickListener(this));
           builder.setPositiveButton(getString(R.string.sure), new FirmwareCheckClickListener(this));
	}
    
    
    /** Starts reading the firmware version file for the current device type */
    final void checkFirmwareVersion() {
    	// Without a network only message 18 is posted and no loading state is shown.
    	if(getActivity()!=null && !NetUtils.isNetworkAvailable(getActivity())){
    		uiHandler.sendEmptyMessage(18);
    	}else{
    		showLoading();
        	postStatusMessage(true, getString(R.string.fw_reading_version));
            String jsonFileUrl = null;
            int curType = BaseApplication.getInstance().getDeviceType();
            switch (curType) {
                case 1:
                    jsonFileUrl = AppConstants.valsaroDownloadDirUrl + AppConstants.versionFileName;
                    break;
                case 2:
                    jsonFileUrl = AppConstants.valsaroOneDownloadDirUrl + AppConstants.versionFileName;
                    break;
                default:
                    break;
            }
            
            if (jsonFileUrl == null) {
                String errorMsg = getString(R.string.fw_error_type) + "(TYPE ID:" + curType + ")" + getString(R.string.fw_not_support);
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.build();
                builder.setTitle(getString(R.string.waring));
                builder.setMessage(errorMsg);
                builder.show();
            }else {
            	// deviceType is recorded only when a URL exists; an existing checker is reused and
            	// reloaded only when it is not already loading, so repeated taps start no second
            	// fetch.
            	deviceType = curType;
                if (firmwareChecker == null) {
                    FirmwareVersionCallback listener = new FirmwareVersionCallback(this);
                    firmwareChecker = new FirmwareVersionChecker(getActivity(),jsonFileUrl, listener);
                }
                if(!firmwareChecker.isLoading()){
                    	firmwareChecker.reload();
                }
            }      
    	}
    }

    void postStatusMessage(boolean isLoading, String result) {
        // Message 12 carries the status text, which may be null, as obj; message 13 clears the
        // status.
        if (isLoading) {
        	Message msg=new Message();
        	msg.what=12;
        	msg.obj = result;
            uiHandler.sendMessage(msg);
        } else {
            uiHandler.sendEmptyMessage(13);
        }
    }
   
    public boolean isChineseLocale(){
    	boolean isChinese=false;
    	// True when the configured locale's language code ends with zh.
    	String language = getResources().getConfiguration().locale.getLanguage();
    	if (language.endsWith("zh")){
    		isChinese=true;
    	}
    	return isChinese;
    }
    
    private void deleteFile(String path){
    	// Wraps the path in a File; a missing path is only logged by deleteRecursively.
    	deleteRecursively(new File(path));
    }
    
    /** Delete a file or a directory with its contents */
    public void deleteRecursively(File file){
    	// Children are deleted first because File.delete fails on a non-empty directory; the
    	// directory itself is deleted last.
    	if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}else if (file.isDirectory()) { 
				 File files[] = file.listFiles(); 
				 for (int i=0;i<files.length;i++) {
					 deleteRecursively(files[i]); 
				 } 
					
			} 
			file.delete();
		}else {
			Log.e("UpdateFirmwareFragment", "The file is not exist!");
		}
    }
}
