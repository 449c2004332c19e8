package com.taobao.weex.bridge;

/** Stand-in for the Weex SDK's callback into a JS page; the host supplies the implementation. */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
