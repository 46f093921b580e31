// Stand-in for xUtils 2.x HttpUtils (com.lidroid.xutils.HttpUtils): send(method, url, callback) through the async HTTP client on a background thread, callback on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.http.Header;

public class HttpUtils {
    private final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
    /** android-async-http 1.4.4 holds a handler only weakly while its answer waits for the main looper; xUtils drops no answer, so each is held here until it has answered. */
    private final Set<Object> pending = ConcurrentHashMap.newKeySet();

    /** send: the body of a 2xx answer goes to the callback as a String, anything else as an exception with the status (0 without a response). GET is the only method there is. */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<T> callback) {
        com.loopj.android.http.AsyncHttpResponseHandler handler = new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                pending.remove(this);
                callback.onSuccess(new ResponseInfo<T>((T) (body == null ? "" : new String(body, StandardCharsets.UTF_8))));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                pending.remove(this);
                HttpException ex = new HttpException(statusCode, error);
                callback.onFailure(ex, ex.getMessage());
            }
        };
        pending.add(handler);
        client.get(url, handler);
    }
}
