package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat Open SDK's OAuth messages (the real SDK is Dalvik-only): the sign-in
 * request with its scope, and WeChat's answer with the authorization code and the state.
 */
public final class SendAuth {

    /**
     * The SDK's Req also carries state, which this stub lacks.
     */
    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
