/*
 * Runs two sign-in flows for JS from one shared instance. For WeChat, wxLogin stores the callback
 * and sends an OAuth request; WeChat answers later through onResp, which exchanges the code for a
 * token over HTTP and ends in wxAnswer. For Alipay, aliPayLogin runs the blocking auth call on a
 * new thread and posts the result map back to the main thread. The static id, secret, URL and
 * auth-info fields are read when each step runs, so they must be set before a flow starts.
 */
package eeui.android.i4seasonBluemanager.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;

import eeui.android.i4seasonBluemanager.blue.logmanage.LogWD;
import eeui.android.i4seasonBluemanager.module.bean.WxTokenBean;

/**
 * Sign-in with WeChat (OAuth code, then the token exchange) and with Alipay. Every answer reaches
 * JS through the callback on the main thread: WxTokenBean's JSON, Alipay's result map as JSON, or
 * for a WeChat failure {"errCode":int,"errMsg":String}.
 * The app's WXEntryActivity hands WeChat's answer here:
 * WXAPIFactory.createWXAPI(this, LoginManager.WX_APP_ID, false).handleIntent(getIntent(), LoginManager.getInstance()).
 */
public class LoginManager implements IWXAPIEventHandler {

    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";
    public static String WX_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /** Alipay's auth-info string, signed by the app's server. */
    public static String ALI_AUTH_INFO = "";

    /** The wxLogin callback waiting for WeChat's answer; a new wxLogin replaces it. */
    private JSCallback mWxCallback;

    public static LoginManager getInstance() {
        return LoginManagerHolder.loginManager;
    }

    public static class LoginManagerHolder {
        public static LoginManager loginManager = new LoginManager();
    }

    public void wxLogin(Context context, JSCallback callback) {
        // Stored first, so that an immediate sendReq failure can still be answered through wxFail.
        mWxCallback = callback;
        // onResp later builds its request queue from NoHttp, so it is initialised here.
        NoHttp.initialize(context);
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A false return answers the callback at once with ERR_SENT_FAILED.
        if (!api.sendReq(req)) {
            wxFail(BaseResp.ErrCode.ERR_SENT_FAILED, "WeChat is not installed");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogWD.writeMsg(this, 2, "wxLogin answer: " + resp.errCode);
        // Any other code, such as a cancel or a refusal, ends the flow without an HTTP call.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            wxFail(resp.errCode, "WeChat sign-in refused or cancelled");
            return;
        }
        String url = WX_TOKEN_URL + "?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code";
        NoHttp.newRequestQueue().add(0, NoHttp.createStringRequest(url, RequestMethod.GET), new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // A non-200 status is reported with the HTTP code as errCode and the body as
                // errMsg.
                if (response.responseCode() != 200) {
                    wxFail(response.responseCode(), response.get());
                    return;
                }
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(response.get(), JsonObject.class);
                // A 200 reply is still checked for errcode, which turns it into a failure carrying
                // errmsg.
                if (json.has("errcode")) {
                    wxFail(json.get("errcode").getAsInt(), json.get("errmsg").getAsString());
                } else {
                    // Passing through WxTokenBean keeps only that bean's fields, so any other
                    // fields in the reply are dropped.
                    wxAnswer(gson.toJson(gson.fromJson(json, WxTokenBean.class)));
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                wxFail(response.responseCode(), response.toString());
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    private void wxFail(int errCode, String errMsg) {
        LogWD.writeMsg(this, 2, "wxLogin failed: " + errCode + " " + errMsg);
        JsonObject error = new JsonObject();
        error.addProperty("errCode", errCode);
        error.addProperty("errMsg", errMsg);
        wxAnswer(error.toString());
    }

    private void wxAnswer(String json) {
        // The callback is cleared before it is invoked, so each wxLogin is answered at most once
        // and a late or repeated answer finds nothing to call.
        JSCallback callback = mWxCallback;
        mWxCallback = null;
        if (callback != null) {
            callback.invoke(json);
        }
    }

    public void aliPayLogin(final Context context, final JSCallback callback) {
        // authV2 blocks, so it runs off the main thread; the context must be an Activity or the
        // cast throws.
        new Thread(() -> {
            final Map<String, String> result = new AuthTask((Activity) context).authV2(ALI_AUTH_INFO, true);
            LogWD.writeMsg(this, 2, "aliPayLogin answer: " + result.get("resultStatus"));
            // Each call keeps its own callback in the lambdas, so concurrent Alipay sign-ins don't
            // replace each other the way WeChat ones do.
            new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new Gson().toJson(result)));
        }).start();
    }
}
