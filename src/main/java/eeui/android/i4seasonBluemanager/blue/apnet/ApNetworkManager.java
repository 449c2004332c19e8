/*
 * Drives a device's access-point HTTP interface through NoHttp: it posts user and API info, reads
 * device info, fetches a WiFi list and sends WiFi credentials. Each request method builds one
 * string request against AP_HOST, puts it on a queue of its own and reports back through the
 * delegate it was given. An HTTP 200 is reported as code 0; any other status, and any failed
 * request, passes the raw response code instead. init must run first, because it initializes
 * NoHttp with the Context. The only shared state is the singleton and the static host string.
 */
package eeui.android.i4seasonBluemanager.blue.apnet;

import android.content.Context;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApAcceptDeviceInfo;
import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApConnectWifi;
import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApScanWifiInfo;
import eeui.android.i4seasonBluemanager.blue.apnet.callback.ApConnectWifiDelegate;
import eeui.android.i4seasonBluemanager.blue.apnet.callback.ApReceiveDeviceDelegate;
import eeui.android.i4seasonBluemanager.blue.apnet.callback.ApScanWifiInfoDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.ApiInfo;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.SendWriteInfoDelegate;
import eeui.android.i4seasonBluemanager.blue.logmanage.LogWD;

public class ApNetworkManager {

    /** The device's address in AP mode; the four request URLs are built from it. */
    public static String AP_HOST = "http://192.168.0.1";

    /**
     * Returns the one instance held by the nested holder class, which is created when the holder
     * class is first loaded.
     */
    public static ApNetworkManager getInstance(){
        return ApNetworkManager.ApNetworkManagerWDHolder.apNetworkManager;
    }

    /**
     * The request methods call NoHttp.createStringRequest and NoHttp.newRequestQueue, so this must
     * run before any of them.
     */
    public void init(Context context){
        NoHttp.initialize(context);
        LogWD.writeMsg(this, 2, "ap方式 初始化: ");
    }

    //发送userId 和 ApiInfo
    public void sendUserIdAndApiInfo2Ap(String userID, ApiInfo apiInfo, final SendWriteInfoDelegate sendWriteInfoDelegate) {
        LogWD.writeMsg(this, 2, "ap方式 设置信息: ");

        Request<String> request = NoHttp.createStringRequest(AP_HOST + "/appinfoset", RequestMethod.POST);

        // Writes userID into the caller's ApiInfo object before serializing it, so the ID goes
        // into the JSON body and the caller's object stays changed afterwards.
        apiInfo.userID = userID;
        request.setDefineRequestBodyForJson(new Gson().toJson(apiInfo));

        // Every call makes a new queue for its single request, and that queue is stopped in
        // onFinish once the request is done.
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        // The what value (0 here, 1 to 3 in the other methods) tags the request, but none of the
        // listeners read it.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only 200 is reported as success, as code 0. Any other status goes through
                // unchanged, so a 404 reaches the delegate as 404.
                if (response.responseCode() == 200){
                    sendWriteInfoDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_AP, 0);
                    LogWD.writeMsg(this, 2, "ap方式 设置信息 成功: ");
                }else{
                    sendWriteInfoDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_AP, response.responseCode());
                    LogWD.writeMsg(this, 2, "ap方式 设置信息 失败: " + response.toString());
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A failed request uses the same callback as a non-200 reply, so the delegate can
                // tell outcomes apart only by the code value.
                sendWriteInfoDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_AP, response.responseCode());
                LogWD.writeMsg(this, 2, "ap方式 设置信息 失败: " + response.toString());
            }

            @Override
            public void onFinish(int what) {
                // onFinish follows either onSucceed or onFailed, so stopping the queue here covers
                // both paths.
                requestQueue.stop();
            }
        });
    }

    public void acceptDeviceInfo2Ap(final ApReceiveDeviceDelegate apReceiveDeviceDelegate) {
        LogWD.writeMsg(this, 2, "ap方式 获取设备信息: ");
        Request<String> request = NoHttp.createStringRequest(AP_HOST + "/devinfoget", RequestMethod.GET);

        RequestQueue requestQueue = NoHttp.newRequestQueue();
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int res = response.responseCode();
                if (res == 200){
                    // The body is parsed from JSON into ApAcceptDeviceInfo. The delegate gets 0
                    // with this object on a 200, and the status with null otherwise, so delegates
                    // must check the code before using the object.
                    ApAcceptDeviceInfo apAcceptDeviceBean = new Gson().fromJson(response.get(), ApAcceptDeviceInfo.class);
                    apReceiveDeviceDelegate.receiveDeviceInfo(0, apAcceptDeviceBean);

                    LogWD.writeMsg(this, 2, "ap方式 获取设备信息 成功: ");
                }
                else{
                    apReceiveDeviceDelegate.receiveDeviceInfo(res, null);
                    LogWD.writeMsg(this, 2, "ap方式 获取设备信息 失败: " + response.toString());
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                int res = response.responseCode();
                // On failure the object is always null, as in the non-200 branch.
                apReceiveDeviceDelegate.receiveDeviceInfo(res, null);
                LogWD.writeMsg(this, 2, "ap方式 获取设备信息 失败: " + response.toString());
            }

            @Override
            public void onFinish(int what) {
                requestQueue.stop();
            }
        });
    }

    public void scanWifi2Ap(final ApScanWifiInfoDelegate apScanWifiInfoDelegate) {
        LogWD.writeMsg(this, 2, "ap方式 扫描wifi: ");
        Request<String> request = NoHttp.createStringRequest(AP_HOST + "/wifilist", RequestMethod.GET);

        RequestQueue requestQueue = NoHttp.newRequestQueue();
        requestQueue.add(2, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                int res = response.responseCode();
                if (res == 200){
                    // The parsed list size is logged below, so the reply is read as a JSON object
                    // with a list field.
                    ApScanWifiInfo apScanWifiInfo = new Gson().fromJson(response.get(), ApScanWifiInfo.class);
                    apScanWifiInfoDelegate.scanWifiInfoNotice(0, apScanWifiInfo);
                    LogWD.writeMsg(this, 2, "ap方式 扫描wifi 成功: " + apScanWifiInfo.list.size());
                }
                else {
                    apScanWifiInfoDelegate.scanWifiInfoNotice(res, null);
                    LogWD.writeMsg(this, 2, "ap方式 扫描wifi 失败: ");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Failure sends the response code with a null result, like a non-200 reply.
                apScanWifiInfoDelegate.scanWifiInfoNotice(response.responseCode(), null);
                LogWD.writeMsg(this, 2, "ap方式 扫描wifi 失败: ");
            }

            @Override
            public void onFinish(int what) {
                requestQueue.stop();
            }
        });
    }

    public void connectWifi2Ap(final ApScanWifiInfo.ApWifiInfo wifiInfo, final ApConnectWifiDelegate apConnectWifiDelegate) {
        LogWD.writeMsg(this, 2, "ap方式 连接wifi: " + wifiInfo.SSID);
        Request<String> request = NoHttp.createStringRequest(AP_HOST + "/wifiinfoset", RequestMethod.POST);
        // Only the SSID and password of the chosen entry are copied into the JSON body, so the
        // password must already be set on wifiInfo.
        ApConnectWifi apConnectWifi = new ApConnectWifi(wifiInfo.SSID,wifiInfo.password);
        request.setDefineRequestBodyForJson(new Gson().toJson(apConnectWifi));
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        requestQueue.add(3, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int res = response.responseCode();
                if (res == 200){
                    // The SSID is passed back on success and on failure alike, so the delegate
                    // knows which network the result is for.
                    apConnectWifiDelegate.apConnectResult(0, wifiInfo.SSID);
                    LogWD.writeMsg(this, 2, "ap方式 连接wifi 成功: ");
                }
                else {
                    apConnectWifiDelegate.apConnectResult(res, wifiInfo.SSID);
                    LogWD.writeMsg(this, 2, "ap方式 连接wifi 失败: " + res);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                int res = response.responseCode();
                // Failed requests report the response code together with the same SSID.
                apConnectWifiDelegate.apConnectResult(res, wifiInfo.SSID);
                LogWD.writeMsg(this, 2, "ap方式 连接wifi 失败: " + res);
            }

            @Override
            public void onFinish(int what) {
                requestQueue.stop();
            }
        });
    }

    /**
     * Holds the singleton. getInstance reads it, and it is built once when this class is
     * initialized.
     */
    public static class ApNetworkManagerWDHolder {
        public static ApNetworkManager apNetworkManager = new ApNetworkManager();
    }

}
