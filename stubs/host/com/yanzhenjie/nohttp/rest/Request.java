package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

/** Stand-in for NoHttp's request: a URL, a method and an optional JSON body. */
public class Request<T> {

    final String url;
    final RequestMethod method;
    String jsonBody;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setDefineRequestBodyForJson(String jsonBody) {
        this.jsonBody = jsonBody;
    }
}
