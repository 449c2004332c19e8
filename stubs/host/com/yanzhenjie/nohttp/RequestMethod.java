package com.yanzhenjie.nohttp;

/** Stand-in for NoHttp's request methods. */
public enum RequestMethod {
    /**
     * NoHttp has more methods than these two.
     */
    GET, POST
}
