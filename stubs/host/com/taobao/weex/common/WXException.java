package com.taobao.weex.common;

/** Stand-in for the Weex SDK's checked exception. */
public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
