package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's sign-in task (the real SDK is Dalvik-only). authV2 blocks, so it
 * refuses the main thread. With no Alipay user to ask, it answers "user cancelled" (resultStatus
 * 6001, result "", memo) unless setNextResult (for tests and the example only) gave the next answer.
 */
public class AuthTask {

    private static Map<String, String> nextResult;

    public AuthTask(Activity activity) {
    }

    public static synchronized void setNextResult(String resultStatus, String result, String memo) {
        nextResult = answer(resultStatus, result, memo);
    }

    /**
     * authInfo and isShowLoading are ignored here, while the SDK passes authInfo on to Alipay.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("authV2 must not run on the main thread");
        }
        synchronized (AuthTask.class) {
            Map<String, String> result = nextResult != null ? nextResult : answer("6001", "", "user cancelled");
            nextResult = null;
            return result;
        }
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
