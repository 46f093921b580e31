// Stand-in for the image loader singleton (com.b.a.b.d_2): loads a URI into an ImageView on a background thread, with memory and disc caches.
package com.b.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d_2 {
    private static d_2 instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> { Thread t = new Thread(r, "image loader"); t.setDaemon(true); return t; });
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 << 20) {
        @Override protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
    };
    /** The URI each view waits for, so a recycled list row shows only its latest image. Touched on the main thread only. */
    private final Map<ImageView, String> pending = new WeakHashMap<>();
    private volatile File discDir;

    /** getInstance. */
    public static synchronized d_2 a() {
        if (instance == null) instance = new d_2();
        return instance;
    }

    /** displayImage(uri, view, options). */
    public void a(String uri, ImageView view, c_2 opts) {
        if (discDir == null) discDir = new File(view.getContext().getCacheDir(), "image-loader");
        if (uri == null || uri.isEmpty()) {
            pending.remove(view);
            if (opts.emptyImage != 0) view.setImageResource(opts.emptyImage);
            return;
        }
        Bitmap cached = opts.inMemory ? memory.get(uri) : null;
        if (cached != null) {
            pending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        pending.put(view, uri);
        if (opts.loadingImage != 0) view.setImageResource(opts.loadingImage);
        pool.execute(() -> {
            Bitmap b = load(uri, opts);
            main.post(() -> {
                if (!uri.equals(pending.get(view))) return;
                pending.remove(view);
                if (b != null) view.setImageBitmap(b);
                else if (opts.emptyImage != 0) view.setImageResource(opts.emptyImage);
            });
        });
    }

    /** clearMemoryCache. */
    public void b() { memory.evictAll(); }

    /** clearDiscCache. */
    public void c() {
        File[] files = discDir == null ? null : discDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private Bitmap load(String uri, c_2 opts) {
        try {
            File file = new File(discDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8))).toString(16));
            byte[] data;
            if (opts.onDisc && file.exists()) {
                data = Files.readAllBytes(file.toPath());
            } else {
                URLConnection c = new URL(uri).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(20000);
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    data = out.toByteArray();
                }
                if (opts.onDisc && (discDir.isDirectory() || discDir.mkdirs()))
                    try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = opts.config;
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
            if (b != null && opts.inMemory) memory.put(uri, b);
            return b;
        } catch (Exception e) {
            return null;
        }
    }
}
