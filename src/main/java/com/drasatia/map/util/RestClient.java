/*
 * Static helper that prefixes a relative path with Constants.API_BASE and forwards GET or POST
 * requests to one shared client. Because that client is synchronous, each call blocks until its
 * handler has run.
 */
package com.drasatia.map.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class RestClient {
    private static final String BASE_URL = Constants.API_BASE;

    // Synchronous: a request and its handler run on the calling thread.
    private static AsyncHttpClient client = new SyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation, so relativeUrl must begin with "/". For example, "/label/all"
        // becomes API_BASE followed by "/label/all".
        return BASE_URL + relativeUrl;
    }

}
