package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for the WeChat Open SDK's API object (the real SDK is Dalvik-only); made by WXAPIFactory. */
public interface IWXAPI {
    /**
     * This interface has far fewer methods than the SDK's.
     */
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
