package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Stand-in for the NoHttp client library (not served): a small working replacement that sends
 * string requests with HttpURLConnection.
 */
public class NoHttp {

    public static void initialize(Context context) {
        // Nothing to set up: this replacement keeps no cache and no cookie store.
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
