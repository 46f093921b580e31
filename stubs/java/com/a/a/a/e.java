// Stand-in for the async HTTP response handler (com.a.a.a.e); the client calls it on the main looper.
package com.a.a.a;

import java.nio.charset.StandardCharsets;
import org.apache.http.Header;

public class e {
    /** onSuccess (2xx) with the raw body; by default decodes it as UTF-8 and calls the String variant. */
    public void a(int statusCode, Header[] headers, byte[] body) {
        a(statusCode, headers, body == null ? null : new String(body, StandardCharsets.UTF_8));
    }

    /** onSuccess with the body as text. */
    public void a(int statusCode, Header[] headers, String body) {
    }

    /** onFailure: status (0 when there was no response), body if any, and the cause (never null). */
    public void a(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }
}
