// Stand-in for the async HTTP request parameters (com.a.a.a.i): form fields and files, sent url-encoded or as multipart/form-data.
package com.a.a.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class i {
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final String boundary = "----stub" + Long.toHexString(System.nanoTime());

    /** put(key, value); null keys or values are left out. */
    public void a(String key, String value) {
        if (key != null && value != null) fields.put(key, value);
    }

    /** put(key, file) for a multipart upload. */
    public void a(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) throw new FileNotFoundException(String.valueOf(file));
        if (key != null) files.put(key, file);
    }

    String contentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8" : "multipart/form-data; boundary=" + boundary;
    }

    void write(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (files.isEmpty()) {
            for (Map.Entry<String, String> f : fields.entrySet())
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Map.Entry<String, String> f : fields.entrySet())
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + f.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, File> f : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\"" + f.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(a.readAll(new FileInputStream(f.getValue())));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
