package eeui.android.i4seasonBluemanager.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import eeui.android.i4seasonBluemanager.entry.i4seasonBluemanagerEntry;
import eeui.android.i4seasonBluemanager.module.bean.WxTokenBean;
import eeui.android.i4seasonBluemanager.module.i4seasonBluemanagerAppModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WxTokenServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    static class Answers implements JSCallback {
        final List<Object> got = new ArrayList<>();

        public void invoke(Object data) {
            got.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }
    }

    private Activity activity;
    private i4seasonBluemanagerAppModule module;
    private WxTokenServer server;
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new i4seasonBluemanagerEntry().init(activity);
        module = (i4seasonBluemanagerAppModule) WXSDKEngine.getModuleClass("i4seasonBluemanager").getDeclaredConstructor().newInstance();
        module.mContext = activity;
        server = new WxTokenServer("wxapp1", "secret1");
        LoginManager.WX_APP_ID = "wxapp1";
        LoginManager.WX_APP_SECRET = "secret1";
        LoginManager.WX_TOKEN_URL = server.tokenUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in with WeChat installed, then plays WeChat's answer as WXEntryActivity would. */
    private JsonObject wxLoginAnswered(int errCode, String code) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        module.wxLogin(answers);
        assertTrue(answers.got.isEmpty());
        Intent answer = new Intent().putExtra("errCode", errCode).putExtra("code", code).putExtra("state", "");
        WXAPIFactory.createWXAPI(activity, LoginManager.WX_APP_ID, false).handleIntent(answer, LoginManager.getInstance());
        while (RequestQueue.pendingCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.got.size());
        return new Gson().fromJson((String) answers.got.get(0), JsonObject.class);
    }

    @Test
    public void wxLoginWithoutWeChatFailsAtOnce() {
        module.wxLogin(answers);
        assertEquals(-3, new Gson().fromJson((String) answers.got.get(0), JsonObject.class).get("errCode").getAsInt());
    }

    @Test
    public void wxLoginExchangesCodeForToken() throws Exception {
        server.addCode("code-1");
        WxTokenBean token = new Gson().fromJson(wxLoginAnswered(0, "code-1"), WxTokenBean.class);
        assertNotNull(token.access_token);
        assertNotNull(token.refresh_token);
        assertNotNull(token.openid);
        assertNotNull(token.unionid);
        assertEquals("7200", token.expires_in);
        assertEquals("snsapi_userinfo", token.scope);
    }

    @Test
    public void wxLoginCancelledReportsError() throws Exception {
        assertEquals(-2, wxLoginAnswered(-2, null).get("errCode").getAsInt());
    }

    @Test
    public void wxLoginUnknownCodeReportsError() throws Exception {
        JsonObject error = wxLoginAnswered(0, "never-issued");
        assertEquals(40029, error.get("errCode").getAsInt());
        assertEquals("invalid code", error.get("errMsg").getAsString());
    }

    @Test
    public void aliPayLoginPassesResultMap() throws Exception {
        AuthTask.setNextResult("9000", "success=true&auth_code=A1&result_code=200", "");
        module.aliPayLogin(answers);
        for (int i = 0; i < 500 && answers.got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject result = new Gson().fromJson((String) answers.got.get(0), JsonObject.class);
        assertEquals("9000", result.get("resultStatus").getAsString());
        assertEquals("success=true&auth_code=A1&result_code=200", result.get("result").getAsString());
    }
}
