/*
 * The app-package download runs on its own Thread, started from onStartCommand or from the binder;
 * a live thread blocks a second start. The worker streams the body to disk, posts progress to
 * UpdateProgressHandler, and only for a complete, length-checked file posts 100 followed by the
 * "finish" callback. cancelUpdate sets a volatile flag that stops the loop before its next read.
 * Each run resets cancelled and done, and onDestroy sends message 0 while done is still false.
 */
package cn.valsaro.ninedroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.device.StoragePaths;
import cn.valsaro.ninedroid.listener.ResultListener;

/**
 * Downloads the new app package (AppConstants.apkDownloadUrl) to StoragePaths.apkFile on a worker
 * thread and shows its progress in notification 0 through UpdateProgressHandler. When the file is
 * complete the listener gets "finish". Started (startService) or bound, the download starts once.
 */
public class CheckUpdateServeice extends Service {

    /**
     * One binder for every client, so all bound clients share the same listener and worker.
     */
    UpdateBinder updateHelper = new UpdateBinder();
    NotificationManager notificationManager;
    Notification notification;
    boolean done = false;
    /**
     * Volatile because cancelUpdate runs on another thread than the worker loop that reads it.
     */
    private volatile boolean cancelled = false;
    /**
     * A single listener: setCallback and setResultListener both replace it, the last call wins,
     * and it is read when "finish" is delivered, not when the run starts.
     */
    private ResultListener listener;
    private Thread worker;
    private final UpdateProgressHandler handler = new UpdateProgressHandler(this);

    public class UpdateBinder extends Binder {
        /**
         * Gives code holding the binder, such as UpdateRunnable, access to the outer service.
         */
        final CheckUpdateServeice service = CheckUpdateServeice.this;
        private boolean running = false;

        public void setCallback(ResultListener l) {
            listener = l;
        }

        public void setResultListener(ResultListener l) {
            listener = l;
        }

        public void startCheck() {
            startUpdate();
        }

        /** Starts the worker unless a download is already in flight. */
        public void startUpdate() {
            // onStartCommand and bound clients pass through this same check, so starts while
            // loading are ignored and a finished thread allows a new run.
            if (worker != null && worker.isAlive())
                return;
            worker = new Thread(new UpdateRunnable(this));
            worker.start();
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        // The download layout becomes the notification's content view; nothing is posted to the
        // manager here.
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateHelper.startUpdate();
        // START_NOT_STICKY: if the process is killed, the service is not restarted and the
        // download does not resume.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return updateHelper;
    }

    @Override
    public void onDestroy() {
        // An unfinished download is abandoned with the service.
        if (!done)
            handler.sendEmptyMessage(0);
        super.onDestroy();
    }

    void cancelUpdate() {
        cancelled = true;
    }

    /**
     * The worker body: what 1 with the percent while loading (100 when complete), what 2 when the
     * download stops early (cancelled or failed; the partial file is deleted).
     */
    void startUpdate() {
        // Resetting here means a cancelUpdate made before the run begins has no effect.
        cancelled = false;
        done = false;
        File file = new File(StoragePaths.apkFile);
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            // A malformed URL throws MalformedURLException, an IOException, so it ends in message
            // 2 like a bad status.
            conn = (HttpURLConnection) new URL(AppConstants.apkDownloadUrl).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            // With no Content-Length (-1), progress stays at 0 until the final 100.
            long total = conn.getContentLength();
            long count = 0;
            int last = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int n;
                // The flag is checked before each read, so a cancel takes effect after the block
                // in hand is written.
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    count += n;
                    int percent = total > 0 ? (int) (count * 100 / total) : 0;
                    // 100 is held back here so it appears only after the length check: for 2048
                    // bytes in two 1024-byte reads, 50 is posted in the loop and 100 after the
                    // check passes.
                    if (percent != last && percent < 100) {
                        last = percent;
                        handler.obtainMessage(1, percent, 0).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel, or a stream that ended short of Content-Length, goes to the catch like a
            // network error.
            if (cancelled || (total > 0 && count != total))
                throw new IOException("download stopped at " + count + " of " + total);
            handler.obtainMessage(1, 100, 0).sendToTarget();
            // Posted to the same handler, "finish" queues behind the 100 message, so the listener
            // runs after the notification shows completion, on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onResult("finish");
                }
            });
        } catch (IOException e) {
            // The partial package is removed so no truncated file stays at StoragePaths.apkFile.
            file.delete();
            handler.sendEmptyMessage(2);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
