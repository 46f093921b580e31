// Stand-in for xUtils 2.x HttpRequest (com.lidroid.xutils.http.client.HttpRequest) with its method enum HttpRequest.HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET }
}
