// Stand-in for the second HTTP utility (com.a.a.a_2): send(method, url, callback) on a background thread, callback on the main looper.
package com.a.a;

import com.a.a.c.b;
import com.a.a.d.a.d;
import com.a.a.d.b.c_2;
import java.nio.charset.StandardCharsets;
import org.apache.http.Header;

public class a_2 {
    private final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /** send: the body of a 2xx answer goes to the callback as a String, anything else as an exception with the status (0 without a response). GET is the only method there is. */
    public void a(c_2.a method, String url, final d callback) {
        client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.a(new com.a.a.d.e(body == null ? "" : new String(body, StandardCharsets.UTF_8)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                b ex = new b(statusCode, error);
                callback.a(ex, ex.getMessage());
            }
        });
    }
}
