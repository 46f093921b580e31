// Stand-in for the async HTTP client (com.a.a.a.a): GET / form or multipart POST over HttpURLConnection on a background thread; the handler is called on the main looper.
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class a {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Request> running = new ArrayList<>();
    private int timeout = 10000;

    /** setTimeout: connect and read timeout in ms. */
    public void a(int ms) { timeout = ms; }

    /** GET. */
    public void a(String url, e handler) { send("GET", url, null, handler); }

    /** POST with no parameters. */
    public void b(String url, e handler) { send("POST", url, null, handler); }

    /** POST with parameters (multipart when a file is among them). */
    public void a(String url, i params, e handler) { send("POST", url, params, handler); }

    /** cancelRequests: the requests of this client still running get no callback. */
    public void a(Context context, boolean mayInterrupt) {
        synchronized (running) {
            for (Request r : running) r.cancel(mayInterrupt);
            running.clear();
        }
    }

    private void send(String method, String url, i params, e handler) {
        Request r = new Request(method, url, params, handler, timeout);
        r.thread = new Thread(r, "http " + url);
        r.thread.setDaemon(true);
        synchronized (running) { running.add(r); }
        r.thread.start();
    }

    private class Request implements Runnable {
        final String method, url; final i params; final e handler; final int timeout;
        volatile boolean cancelled; volatile HttpURLConnection conn; Thread thread;

        Request(String method, String url, i params, e handler, int timeout) {
            this.method = method; this.url = url; this.params = params; this.handler = handler; this.timeout = timeout;
        }

        void cancel(boolean mayInterrupt) {
            cancelled = true;
            HttpURLConnection c = conn;
            if (c != null) c.disconnect();
            if (mayInterrupt) thread.interrupt();
        }

        public void run() {
            try {
                HttpURLConnection c = conn = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                c.setRequestMethod(method);
                if ("POST".equals(method)) {
                    c.setDoOutput(true);
                    i p = params != null ? params : new i();
                    c.setRequestProperty("Content-Type", p.contentType());
                    try (OutputStream out = c.getOutputStream()) { p.write(out); }
                }
                int code = c.getResponseCode();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] body = in == null ? null : readAll(in);
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
                    if (h.getKey() != null) for (String v : h.getValue()) headers.add(new BasicHeader(h.getKey(), v));
                Throwable err = code / 100 == 2 ? null : new IOException(code + " " + c.getResponseMessage());
                deliver(code, headers.toArray(new Header[0]), body, err);
            } catch (Exception ex) {
                deliver(0, null, null, ex);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        void deliver(int code, Header[] headers, byte[] body, Throwable err) {
            main.post(() -> {
                synchronized (running) { running.remove(this); }
                if (cancelled) return;
                if (err == null) handler.a(code, headers, body);
                else handler.a(code, headers, body, err);
            });
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
