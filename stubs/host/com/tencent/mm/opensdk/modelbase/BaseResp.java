package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat Open SDK's answer base class (the real SDK is Dalvik-only): WeChat's
 * error code (0 when the user agreed) and error text.
 */
public abstract class BaseResp {

    /**
     * This keeps only two of the SDK's error codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
    public String errStr;
}
