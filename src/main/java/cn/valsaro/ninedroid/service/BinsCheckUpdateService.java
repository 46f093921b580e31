/*
 * A client binds, sets callback, URL, folder and file name through UpdateBinder, then calls
 * startUpdate, which runs download on a new thread. The worker streams the body to disk in reads
 * of up to 1 KB and posts messages to a Handler built on the service's thread, so
 * BinsUpdateHandler handles them in order, away from the worker. startUpdate sets state to 1, and
 * isReady reads that field. getLogFile names the file that the current folder and name point to,
 * whether or not a download has written it.
 */
package cn.valsaro.ninedroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.valsaro.ninedroid.listener.ResultListener;

/**
 * Downloads one file for the firmware page (release notes or firmware package): the URL goes to
 * saveDir + fileName, the folder is created first. Progress and result reach the callback through
 * BinsUpdateHandler: what 1 with the percent, 0 success, 3 error with a text.
 */
public class BinsCheckUpdateService extends Service {

    /** 0 success, 1 loading, 2 cancel, 3 error; set to 1 as soon as a download starts. */
    int state = 0;
    ResultListener callback;
    /**
     * Built while the service is constructed on Android's main thread, so the worker's messages
     * are handled there.
     */
    private final Handler handler = new Handler(new BinsUpdateHandler(this));
    private final UpdateBinder binder = new UpdateBinder();
    private String url;
    private String saveDir;
    private String fileName;

    public class UpdateBinder extends Binder {

        public void setCallback(ResultListener listener) {
            callback = listener;
        }

        public void setUrl(String value) {
            url = value;
        }

        public void setSaveDir(String value) {
            saveDir = value;
        }

        public void setFileName(String value) {
            fileName = value;
        }

        public void startUpdate() {
            state = 1;
            // URL and target are captured before the thread starts, so setters called during a
            // download apply only to the next one.
            final String from = url;
            final File to = new File(saveDir, fileName);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(from, to);
                }
            }).start();
        }

        /** No download in flight. */
        public boolean isReady() {
            return state != 1;
        }

        /** Path of the file of the last download (the release notes once they are loaded). */
        public String getLogFile() {
            // String.valueOf turns a null fileName into the name "null", where File would throw.
            return new File(saveDir, String.valueOf(fileName)).getPath();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A failed download leaves no file behind, so a later check does not take it for complete. */
    void download(String from, File to) {
        HttpURLConnection conn = null;
        try {
            // A null saveDir gives a File with no parent, so this throws; the catch still turns
            // that into message 3.
            to.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(from).openConnection();
            // Any status other than 200 counts as failure, so an error page's body is never saved.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " " + from);
            // getContentLength is -1 when the server gives no length; every percent is then 0 and
            // the length check below is skipped.
            long total = conn.getContentLength();
            long count = 0;
            int last = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    count += n;
                    int percent = total > 0 ? (int) (count * 100 / total) : 0;
                    // Only changed percents are posted: a 2048-byte file read in two full
                    // 1024-byte blocks sends 50, then 100, and no run sends more than 101 progress
                    // messages.
                    if (percent != last) {
                        last = percent;
                        handler.obtainMessage(1, percent, 0).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A connection that closes early also ends the loop, since read then returns -1; this
            // comparison turns that into an error.
            if (total > 0 && count != total)
                throw new IOException("received " + count + " of " + total + " bytes");
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            to.delete();
            // String.valueOf turns an exception without a message into the text "null".
            handler.obtainMessage(3, String.valueOf(e.getMessage())).sendToTarget();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
