// Stand-in for xUtils 2.x ResponseInfo (com.lidroid.xutils.http.ResponseInfo): field result is the body (a String).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) { this.result = result; }
}
