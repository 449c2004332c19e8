/*
 * Bridges a JavaScript UI to the BlueManager singleton for scanning, connecting and provisioning
 * Bluetooth LE devices, and turns delegate events into JSON strings or booleans passed to
 * JSCallbacks. Scan methods serialize found devices as BleJsonBean JSON on keep-alive callbacks.
 * connectBlueDevice registers this object as the ConnectBlueDelegate, so connection events come
 * back through connectBlueNotice and blueStatusChanged. Static state is shared by every caller:
 * the stored connection callbacks, the connected-device list built from status events, and the
 * last Wi-Fi scan list. Per-device calls resolve their device from that list, connectWifi depends
 * on an earlier scanApList, and notifyMsg2Dev and sendMsg2Dev chain BlueManager calls so each step
 * waits for the previous one.
 */
package eeui.android.i4seasonBluemanager.module.dev;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.i4seasonBluemanager.blue.ble.callback.BleConnectCallback;
import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;
import eeui.android.i4seasonBluemanager.blue.bluemanager.BlueManager;
import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.ApiInfo;
import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.WifiInfo;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ApiResultStatusDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ConnectBlueDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ConnectWifiDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.DeviceSNDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.DeviceWifiModeStatusDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.FwVersionDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ScanBlueDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.ScanWifiInfoDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.SendWriteInfoDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.WifiMacAddressDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.WifiModeStatusDelegate;
import eeui.android.i4seasonBluemanager.blue.bluemanager.callback.WifiPairingDelegate;
import eeui.android.i4seasonBluemanager.module.bean.BleJsonBean;
import eeui.android.i4seasonBluemanager.module.bean.ConnectBleJsonBean;
import eeui.android.i4seasonBluemanager.module.bean.WiFiJsonBean;
import eeui.android.i4seasonBluemanager.module.bean.WifiModeJsonBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectBlueDelegate so connectBlueDevice can hand this instance to BlueManager as the
 * receiver of connection notices and status changes.
 */
public class DevManager implements ConnectBlueDelegate {

    /**
     * Set by connectBlueDevice and overwritten on each call, so only the latest caller receives
     * connectBlueNotice values; being static, it is shared by every DevManager instance.
     */
    private static JSCallback mConnectResultCallback;
    /**
     * Receives the toString of every device passed to blueStatusChanged; replaced on each
     * connectBlueDevice call.
     */
    private static JSCallback mConnectStatusCallback;
    /**
     * Optional listener set by setConnectDevListener; blueStatusChanged sends it true for
     * CONNECTED, false for DISCONNECTED, and nothing for any other state.
     */
    private static JSCallback mConnectDevListenerCallback;
    /**
     * Optional listener set by notifyDisConnectBlueDevice; receives a BleJsonBean JSON for every
     * status change whose state is not CONNECTED.
     */
    private static JSCallback mOffLineCallback;

    /**
     * Devices last reported as connected, maintained only by blueStatusChanged; getBleDevice
     * searches it so later calls reuse the BleDevice object BlueManager reported instead of a
     * fresh one built from address and name.
     */
    private static List<BleDevice> mConnectDeviceList = new ArrayList<>();

    /**
     * Last access-point list delivered to scanApList; connectWifi matches the requested SSID
     * against it, so it stays empty until a Wi-Fi scan reports.
     */
    private static List<WifiInfo> mWifiInfos = new ArrayList<>();


    /**
     * Returns the instance created when DevManagerWDHolder is first initialized, which the JVM
     * does once, so every call returns the same object.
     */
    public static DevManager getInstance() {
        return DevManagerWDHolder.devManager;
    }

    public static class DevManagerWDHolder {
        public static DevManager devManager = new DevManager();
    }

    /**
     * Initializes BlueManager only when its environment check passes; the check result is returned
     * either way, so false means init was skipped.
     */
    public Boolean blueInit(Activity activity, Context context) {
        boolean checkResult = BlueManager.getInstance().checkBlueEnvironment(activity, context);
        if (checkResult) {
            BlueManager.getInstance().init(context);
        }
        return checkResult;
    }

    /**
     * Runs BlueManager's unfiltered scan, which reports every advertisement through
     * scanBlueDelegate, so scanBlueNotice stays empty. Keep-alive lets one JS callback receive
     * every device found.
     */
    @JSMethod
    public void scanAllBlue2NoFilter(final JSCallback callback) {
        BlueManager.getInstance().scanAllBlue2NoFilter(new ScanBlueDelegate() {
            @Override
            public void scanBlueNotice(List<BleDevice> bleDevices, BleDevice bleDevice) {

            }

            @Override
            public void scanBlueDelegate(BleDevice bleDevice) {
                // Without a callback the scan still runs and results are simply dropped.
                if (callback != null) {
                    BleJsonBean bleJsonBean = new BleJsonBean();
                    bleJsonBean.blueAdress = bleDevice.getBleAddress();
                    bleJsonBean.blueName = bleDevice.getBleName();
                    bleJsonBean.blueAlias = bleDevice.getBleAlias();
                    bleJsonBean.blueRssi = bleDevice.getmRssi();
                    bleJsonBean.blueConnectStatus = bleDevice.getConnectionState();
                    String bleJsonString = new Gson().toJson(bleJsonBean);
                    callback.invokeAndKeepAlive(bleJsonString);
                }
            }
        });
    }

    /**
     * Results arrive through scanBlueNotice, which also supplies the device list; only the newly
     * reported device is serialized and the list is ignored, while scanBlueDelegate is left empty.
     */
    @JSMethod
    public void scanAllBlue(final JSCallback callback) {
        BlueManager.getInstance().scanAllBlue(new ScanBlueDelegate() {

            @Override
            public void scanBlueNotice(List<BleDevice> bleDevices, BleDevice bleDevice) {
                if (callback != null) {
                    BleJsonBean bleJsonBean = new BleJsonBean();
                    bleJsonBean.blueAdress = bleDevice.getBleAddress();
                    bleJsonBean.blueName = bleDevice.getBleName();
                    bleJsonBean.blueAlias = bleDevice.getBleAlias();
                    bleJsonBean.blueRssi = bleDevice.getmRssi();
                    bleJsonBean.blueConnectStatus = bleDevice.getConnectionState();
                    String bleJsonString = new Gson().toJson(bleJsonBean);
                    callback.invokeAndKeepAlive(bleJsonString);
                }
            }

            @Override
            public void scanBlueDelegate(BleDevice bleDevice) {

            }
        });
    }

    /**
     * Same JSON mapping as scanAllBlue, but blueName is passed to BlueManager's name-based scan.
     */
    @JSMethod
    public void scanAllBlue2Name(String blueName, final JSCallback callback) {
        BlueManager.getInstance().scanAllBlue2Name(blueName, new ScanBlueDelegate() {
            @Override
            public void scanBlueNotice(List<BleDevice> bleDevices, BleDevice bleDevice) {
                if (callback != null) {
                    BleJsonBean bleJsonBean = new BleJsonBean();
                    bleJsonBean.blueAdress = bleDevice.getBleAddress();
                    bleJsonBean.blueName = bleDevice.getBleName();
                    bleJsonBean.blueAlias = bleDevice.getBleAlias();
                    bleJsonBean.blueRssi = bleDevice.getmRssi();
                    bleJsonBean.blueConnectStatus = bleDevice.getConnectionState();
                    String bleJsonString = new Gson().toJson(bleJsonBean);
                    callback.invokeAndKeepAlive(bleJsonString);
                }
            }

            @Override
            public void scanBlueDelegate(BleDevice bleDevice) {

            }
        });
    }
    /**
     * Runs off the UI thread and returns synchronously, so JS gets the scanning flag as the call's
     * return value rather than through a callback.
     */
    @JSMethod(uiThread = false)
    public boolean isScanning() {
       return BlueManager.getInstance().isScanning();
    }

    @JSMethod
    public void stopScanBlue() {
        BlueManager.getInstance().stopScanBlue();
    }

    /**
     * Builds a new BleDevice from address and name instead of looking one up in the connected
     * list; both callbacks go into static fields, so a second call replaces the callbacks of the
     * first.
     */
    @JSMethod
    public void connectBlueDevice(String mBlueAdress, String mBlueName, JSCallback connectResultCallback, JSCallback connectStatusCallback) {
        mConnectResultCallback = connectResultCallback;
        mConnectStatusCallback = connectStatusCallback;
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BlueManager.getInstance().connectBlueDevice(mBleDevice, this);
    }

    /**
     * Disconnect without any result callback; the JS side is not told the outcome by this
     * overload.
     */
    @JSMethod
    public void disConnectBlueDevice(String blueAddress, String blueName) {
        BleDevice mBleDevice = new BleDevice(blueAddress, blueName);
        BlueManager.getInstance().disConnectBlueDevice(mBleDevice);
    }

    /**
     * Reports the connection state through invoke rather than invokeAndKeepAlive, so the JS
     * callback is meant for a single result.
     */
    @JSMethod
    public void disConnectBlueDevice(String blueAddress, String blueName, final JSCallback disConnectCallback) {
        BleDevice mBleDevice = new BleDevice(blueAddress, blueName);
        BlueManager.getInstance().disConnectBlueDevice(mBleDevice, new BleConnectCallback<BleDevice>() {
            @Override
            public void onConnectionChanged(BleDevice bleDevice) {
                disConnectCallback.invoke(bleDevice.getConnectionState());
            }
        });
    }

    /**
     * Replaces any previous listener; passing null turns the notification off because
     * blueStatusChanged checks for null.
     */
    @JSMethod
    public void setConnectDevListener(JSCallback callback) {
        mConnectDevListenerCallback = callback;
    }

    /**
     * Replaces any previous off-line listener; null disables it for the same reason.
     */
    @JSMethod
    public void notifyDisConnectBlueDevice(final JSCallback callback) {
        mOffLineCallback = callback;
    }

    /**
     * Snapshot of mConnectDeviceList wrapped in ConnectBleJsonBean; with no connected devices the
     * JSON carries an empty list.
     */
    @JSMethod(uiThread = false)
    public void getConnectList(final JSCallback callback) {
        List<BleJsonBean> bleJsonBeans = new ArrayList<>();
        for (BleDevice bleDevice : mConnectDeviceList) {
            BleJsonBean bleJsonBean = new BleJsonBean();
            bleJsonBean.blueAdress = bleDevice.getBleAddress();
            bleJsonBean.blueName = bleDevice.getBleName();
            bleJsonBean.blueAlias = bleDevice.getBleAlias();
            bleJsonBean.blueRssi = bleDevice.getmRssi();
            bleJsonBean.blueConnectStatus = bleDevice.getConnectionState();
            bleJsonBeans.add(bleJsonBean);
        }
        ConnectBleJsonBean connectBleJsonBean = new ConnectBleJsonBean();
        connectBleJsonBean.bleJsonBeans = bleJsonBeans;
        callback.invoke(new Gson().toJson(connectBleJsonBean));
    }

    /**
     * Forwards the notice code unchanged; its meaning is defined by BlueManager.
     */
    @Override
    public void connectBlueNotice(BleDevice bleDevice, int notice) {
        mConnectResultCallback.invokeAndKeepAlive(notice);
    }

    @Override
    public void blueStatusChanged(BleDevice bleDevice) {
        // Every status change is sent here first, before the connected list is updated.
        mConnectStatusCallback.invokeAndKeepAlive(bleDevice.toString());
        // A device counts as already listed only when both name and address match, which keeps the
        // same device from being added twice.
        boolean isHaving = false;
        for (BleDevice device : mConnectDeviceList
        ) {
            if (device.getBleName().equals(bleDevice.getBleName()) && device.getBleAddress().equals(bleDevice.getBleAddress())) {
                isHaving = true;
                break;
            }
        }
        // Example: a CONNECTED event for an unlisted device adds it; any other state for a listed
        // device calls remove on the list, so getConnectList tracks devices whose last report was
        // CONNECTED.
        if (bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            if (!isHaving) {
                mConnectDeviceList.add(bleDevice);
            }
        } else {
            if (isHaving) {
                mConnectDeviceList.remove(bleDevice);
            }
        }
        // States other than CONNECTED and DISCONNECTED are filtered out, so this listener only
        // ever sees true or false.
        if (mConnectDevListenerCallback != null && (bleDevice.getConnectionState() == BleDevice.CONNECTED || bleDevice.getConnectionState() == BleDevice.DISCONNECTED)) {
            mConnectDevListenerCallback.invokeAndKeepAlive(bleDevice.getConnectionState() == BleDevice.CONNECTED);
        }

        // Unlike the listener above, this fires for every non-CONNECTED state, not only
        // DISCONNECTED.
        if (mOffLineCallback != null && bleDevice.getConnectionState() != BleDevice.CONNECTED) {
            BleJsonBean bleJsonBean = new BleJsonBean();
            bleJsonBean.blueAdress = bleDevice.getBleAddress();
            bleJsonBean.blueName = bleDevice.getBleName();
            bleJsonBean.blueAlias = bleDevice.getBleAlias();
            bleJsonBean.blueRssi = bleDevice.getmRssi();
            bleJsonBean.blueConnectStatus = bleDevice.getConnectionState();
            String bleJsonString = new Gson().toJson(bleJsonBean);
            mOffLineCallback.invokeAndKeepAlive(bleJsonString);
        }
    }

    /**
     * Returns the listed device whose address and name both equal the arguments, or the caller's
     * freshly built fallback unchanged when none matches, such as a device that never reported
     * CONNECTED.
     */
    private BleDevice getBleDevice(String mBlueAdress, String mBlueName, BleDevice mBleDevice) {
        for (BleDevice device : mConnectDeviceList
        ) {
            if (device.getBleAddress().equals(mBlueAdress) && device.getBleName().equals(mBlueName)) {
                mBleDevice = device;
                break;
            }
        }
        return mBleDevice;
    }

    public void scanApList(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        BlueManager.getInstance().scanApList(ble, new ScanWifiInfoDelegate() {
            @Override
            public void scanWifiInfoNotice(List<WifiInfo> mApList, WifiInfo wifiInfo) {
                // Each report replaces mWifiInfos with the full list, but only the newly found
                // access point's ssid and rssi are sent to JS.
                mWifiInfos = mApList;
                WiFiJsonBean wiFiJsonBean = new WiFiJsonBean();
                wiFiJsonBean.rssi = wifiInfo.rssi;
                wiFiJsonBean.ssid = wifiInfo.ssid;
                String bleJsonString = new Gson().toJson(wiFiJsonBean);
                callback.invokeAndKeepAlive(bleJsonString);
            }

            @Override
            public void scanWifiInfoFaild() {
                // Failure arrives on the same keep-alive callback as an empty string, so JS has to
                // tell it apart from a JSON result.
                callback.invokeAndKeepAlive("");
            }
        });
    }

    public void connectWifi(String mBlueAdress, String mBlueName, String wifiJson, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // wifiJson carries the SSID plus password, code and userId; the SSID selects the scanned
        // WifiInfo and the other three are copied onto it.
        WiFiJsonBean wiFiJsonBean = new Gson().fromJson(wifiJson, WiFiJsonBean.class);
        WifiInfo wifiInfo = null;
        for (WifiInfo info : mWifiInfos
        ) {
            // First SSID match wins; the object inside mWifiInfos is itself updated, so the copied
            // credentials remain on it afterwards.
            if (info.ssid.equals(wiFiJsonBean.ssid)) {
                wifiInfo = info;
                wifiInfo.password = wiFiJsonBean.password;
                wifiInfo.code = wiFiJsonBean.code;
                wifiInfo.userId = wiFiJsonBean.userId;
                break;
            }
        }
        if (wifiInfo != null) {
            BlueManager.getInstance().connectWifi(ble, wifiInfo, new ConnectWifiDelegate() {
                @Override
                public void connectWifiNotice(WifiInfo wifiInfo, int errorCode, int wifiState) {
                    // State and error code are sent as one JSON string; the JSONException catch
                    // only logs, keeping any keys already put.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("wifiState", wifiState);
                        object.put("errorCode", errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.invokeAndKeepAlive(object.toString());
                    }
                }
            });
        } else {
            // No scanned access point has this SSID, for example when connectWifi runs before
            // scanApList has reported, so JS gets false instead of a JSON status.
            callback.invoke(false);
        }
    }

    public void sendAppuserID(String mBlueAdress, String mBlueName, String userID, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // Success is reported as a boolean where errorCode 0 means success; writeType is ignored.
        BlueManager.getInstance().sendAppuserID(ble, userID, new SendWriteInfoDelegate() {
            @Override
            public void sendWriteInfoResult(int writeType, int errorCode) {
                if (callback != null) {
                    callback.invoke(errorCode == 0);
                }
            }
        });
    }

    public void sendApiInfo(String mBlueAdress, String mBlueName, String token, String register, String banding, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // The three strings are packed into one ApiInfo and written in a single call, with the
        // same boolean rule as sendAppuserID.
        ApiInfo sendApiInfo = new ApiInfo();
        sendApiInfo.token = token;
        sendApiInfo.register = register;
        sendApiInfo.banding = banding;
        BlueManager.getInstance().sendApiInfo(ble, sendApiInfo, new SendWriteInfoDelegate() {
            @Override
            public void sendWriteInfoResult(int writeType, int errorCode) {
                if (callback != null) {
                    callback.invoke(errorCode == 0);
                }
            }
        });
    }

    public void acceptDeviceSN(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // Only the serial string reaches JS; errorCode is dropped, so a failed read shows only
        // through whatever deviceSN BlueManager passes.
        BlueManager.getInstance().acceptDeviceSN(ble, new DeviceSNDelegate() {
            @Override
            public void readBlueSN(String deviceSN, int errorCode) {
                if (callback != null) {
                    callback.invoke(deviceSN);
                }
            }
        });
    }

    public void acceptDeviceWifiStatus(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // Unlike the other reads, errorCode is kept and sent together with the pairing flag and
        // Wi-Fi status in one JSON object.
        BlueManager.getInstance().acceptDeviceWifiStatus(ble, new DeviceWifiModeStatusDelegate() {
            @Override
            public void readWifiModeStatus(boolean isPairing, int wifiModeStatus, int errorCode) {
                if (callback != null) {
                    WifiModeJsonBean wifiModeJsonBean = new WifiModeJsonBean();
                    wifiModeJsonBean.wifi_status = wifiModeStatus;
                    wifiModeJsonBean.pairing = isPairing;
                    wifiModeJsonBean.errorCode = errorCode;
                    String jsonString = new Gson().toJson(wifiModeJsonBean);
                    callback.invoke(jsonString);
                }
            }
        });
    }


    public void acceptWifiMacAddress(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // errorCode is dropped; JS receives only the MAC string.
        BlueManager.getInstance().acceptWifiMacAddress(ble, new WifiMacAddressDelegate() {
            @Override
            public void readWifiMacAddress(String wifiMacAddress, int errorCode) {
                if (callback != null) {
                    callback.invoke(wifiMacAddress);
                }
            }
        });
    }


    public void acceptFWVeision(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // errorCode is dropped; apiResult is passed through as the version string.
        BlueManager.getInstance().acceptFWVeision(ble, new FwVersionDelegate() {
            @Override
            public void readFwVersion(String apiResult, int errorCode) {
                if (callback != null) {
                    callback.invoke(apiResult);
                }
            }
        });
    }

    public void receiveApiStatusInfo(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // The keep-alive callback receives every resultStatus change; apiEstablishSuccessful is
        // ignored here, whereas notifyMsg2Dev uses it to start the next subscription.
        BlueManager.getInstance().receiveApiStatusInfo(ble, new ApiResultStatusDelegate() {
            @Override
            public void apiResultStatusChange(int resultStatus, int errorCode) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resultStatus", resultStatus);
                    object.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.invokeAndKeepAlive(object.toString());
                }

            }

            @Override
            public void apiEstablishSuccessful(BleDevice bleDevice) {

            }
        });
    }

    public void receiveWifiPairingStatus(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // Same pattern for pairing changes; pairEstablishSuccessful is ignored here.
        BlueManager.getInstance().receiveWifiPairingStatus(ble, new WifiPairingDelegate() {
            @Override
            public void wifiPairingChange(boolean isPairing, int errorCode) {
                JSONObject object = new JSONObject();
                try {
                    object.put("pairing", isPairing);
                    object.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.invokeAndKeepAlive(object.toString());
                }
            }

            @Override
            public void pairEstablishSuccessful(BleDevice bleDevice) {

            }
        });
    }

    public void receiveWifiModeStatus(String mBlueAdress, String mBlueName, final JSCallback callback) {
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        BleDevice ble = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        // Same pattern for Wi-Fi mode changes; modeEstablishSuccessful is ignored here.
        BlueManager.getInstance().receiveWifiModeStatus(ble, new WifiModeStatusDelegate() {
            @Override
            public void wifiModeStatusChange(int wifiModeStatus, int errorCode) {
                JSONObject object = new JSONObject();
                try {
                    object.put("wifiModeStatus", wifiModeStatus);
                    object.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.invokeAndKeepAlive(object.toString());
                }
            }

            @Override
            public void modeEstablishSuccessful(BleDevice bleDevice) {

            }
        });
    }

    //设置结果回调  状态通知回调
    @JSMethod(uiThread = false)
    public void notifyMsg2Dev(String mBlueAdress, String mBlueName, final JSCallback resultCallBack, final JSCallback notifyApiCallback, final JSCallback notifyWifiPaiCallback, final JSCallback notifyWifiModeCallback) {
        // Subscriptions are chained: API status first, Wi-Fi pairing only after
        // apiEstablishSuccessful, then Wi-Fi mode only after pairEstablishSuccessful, and
        // resultCallBack gets true when the mode step establishes. If an earlier step never
        // establishes, the later ones are never registered and resultCallBack is never called.
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        // Declared final so the nested delegates can capture it; all three steps use this resolved
        // device rather than the device argument each delegate receives.
        final BleDevice finalBleDevice = getBleDevice(mBlueAdress, mBlueName, mBleDevice);
        BlueManager.getInstance().receiveApiStatusInfo(finalBleDevice, new ApiResultStatusDelegate() {
            @Override
            public void apiResultStatusChange(int resultStatus, int errorCode) {
                JSONObject resultObject = new JSONObject();
                try {
                    resultObject.put("resultStatus", resultStatus);
                    resultObject.put("errorCode", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (notifyApiCallback != null) {
                    notifyApiCallback.invokeAndKeepAlive(resultObject.toString());
                }
            }

            @Override
            public void apiEstablishSuccessful(BleDevice bleDevice) {
                BlueManager.getInstance().receiveWifiPairingStatus(finalBleDevice, new WifiPairingDelegate() {
                    @Override
                    public void wifiPairingChange(boolean isPairing, int errorCode) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("pairing", isPairing);
                            object.put("errorCode", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (notifyWifiPaiCallback != null) {
                            notifyWifiPaiCallback.invokeAndKeepAlive(object.toString());
                        }
                    }

                    @Override
                    public void pairEstablishSuccessful(BleDevice bleDevice) {
                        BlueManager.getInstance().receiveWifiModeStatus(finalBleDevice, new WifiModeStatusDelegate() {
                            @Override
                            public void wifiModeStatusChange(int wifiModeStatus, int errorCode) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("wifiModeStatus", wifiModeStatus);
                                    object.put("errorCode", errorCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (notifyWifiModeCallback != null) {
                                    notifyWifiModeCallback.invokeAndKeepAlive(object.toString());
                                }
                            }

                            @Override
                            public void modeEstablishSuccessful(BleDevice bleDevice) {
                                // resultCallBack is only ever called with true; this chain has no
                                // path that reports false.
                                resultCallBack.invoke(true);
                            }
                        });
                    }
                });
            }
        });
    }

    //设发送数据
    @JSMethod(uiThread = false)
    public void sendMsg2Dev(String mBlueAdress, String mBlueName, String userID, final String token, final String register, final String banding, final JSCallback sendCallback) {
        // Writes the user ID first and the API info only after that write returns errorCode 0, so
        // the device always receives them in that order.
        BleDevice mBleDevice = new BleDevice(mBlueAdress, mBlueName);
        final BleDevice finalBleDevice = getBleDevice(mBlueAdress, mBlueName, mBleDevice);

        BlueManager.getInstance().sendAppuserID(finalBleDevice, userID, new SendWriteInfoDelegate() {
            @Override
            public void sendWriteInfoResult(int writeType, int errorCode) {
                // Example: a user-ID write with errorCode 0 leads to the API-info write whose own
                // errorCode decides the result; any nonzero code here skips the second write and
                // reports false.
                if (errorCode == 0) {
                    ApiInfo sendApiInfo = new ApiInfo();
                    sendApiInfo.token = token;
                    sendApiInfo.register = register;
                    sendApiInfo.banding = banding;
                    BlueManager.getInstance().sendApiInfo(finalBleDevice, sendApiInfo, new SendWriteInfoDelegate() {
                        @Override
                        public void sendWriteInfoResult(int writeType, int errorCode) {
                            sendCallback.invoke(errorCode == 0);
                        }
                    });
                } else {
                    sendCallback.invoke(false);
                }
            }
        });
    }
}
