package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat Open SDK's request base class (the real SDK is Dalvik-only). */
public abstract class BaseReq {
}
