package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat Open SDK's factory (the real SDK is Dalvik-only). Its IWXAPI reaches
 * WeChat only when the WeChat app (package com.tencent.mm) is installed on the phone; signatures
 * are not checked. handleIntent reads WeChat's answer from the Intent's extras "errCode" (int),
 * "code" and "state" into a SendAuth.Resp for the handler's onResp.
 */
public class WXAPIFactory {

    /**
     * appId and checkSignature are ignored here, and registerApp's appId is too.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return weChatInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing is sent and WeChat is not opened: true only means WeChat is installed,
                // while the SDK starts WeChat with the request.
                return weChatInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.code = intent.getStringExtra("code");
                resp.state = intent.getStringExtra("state");
                handler.onResp(resp);
                return true;
            }

            private boolean weChatInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
