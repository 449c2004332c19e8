package com.yanzhenjie.nohttp.rest;

/** Stand-in for NoHttp's response: the HTTP status (-1 when no answer came) and the body text. */
public class Response<T> {

    private final int code;
    private final T body;

    Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int responseCode() {
        return code;
    }

    public T get() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + "}";
    }
}
