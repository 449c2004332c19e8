/*
 * Wraps the Ble library in a process-wide singleton that scans for devices, connects to them and
 * runs a Wi-Fi provisioning exchange over GATT characteristics named in BlueConstants. Scans fill
 * shared device lists and push each new device to a ScanBlueDelegate, and connection events go to
 * a ConnectBlueDelegate. Each device operation first checks that the BleDevice is CONNECTED. It
 * then issues a notify, read or write by service and characteristic UUID and reports through a
 * delegate, with 2009 when the device is null or not connected. Failed notifies, reads and writes
 * retry by calling the same method again, counted by the shared Reset_Number. Wi-Fi setup always
 * enables a notification first and writes a command only once it is active: either a one-byte scan
 * command whose AP records are parsed and deduplicated by SSID, or a packed connect record built
 * from a WifiInfo.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import eeui.android.i4seasonBluemanager.blue.ble.Ble;
import eeui.android.i4seasonBluemanager.blue.ble.BleLog;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleConnectCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleNotifyCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleReadCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleScanCallback;
import eeui.android.i4seasonBluemanager.blue.ble.callback.BleWriteCallback;
import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;
import eeui.android.i4seasonBluemanager.blue.ble.model.ScanRecord;
import eeui.android.i4seasonBluemanager.blue.ble.utils.ByteConvert;
import eeui.android.i4seasonBluemanager.blue.ble.utils.ByteUtils;
import eeui.android.i4seasonBluemanager.blue.ble.utils.RSA;
import eeui.android.i4seasonBluemanager.blue.ble.utils.Utils;
import eeui.android.i4seasonBluemanager.blue.ble.utils.UuidUtils;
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
import eeui.android.i4seasonBluemanager.blue.logmanage.LogManagerWD;
import eeui.android.i4seasonBluemanager.blue.logmanage.LogWD;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds mutable scan lists, Wi-Fi result lists and one retry counter, all shared by every caller
 * of the singleton, so overlapping operations read and reset each other's state.
 */
public class BlueManager {


    /**
     * Holder idiom: blueManager is created when BlueManagerWDHolder is first initialised, normally
     * through getInstance, and the JVM runs that class initialisation once.
     */
    public static class BlueManagerWDHolder {
        public static BlueManager blueManager = new BlueManager();
    }

    /**
     * Returns the one shared instance, so the device lists, Wi-Fi lists and Reset_Number below are
     * common to every caller.
     */
    public static BlueManager getInstance() {
        return BlueManagerWDHolder.blueManager;
    }

    /**
     * Retry counter for failed notify, read and write operations. A failure with the counter at 0
     * through 3 increments it and re-runs the operation; a failure with it at 4 resets it and
     * reports the error, giving four retries and five attempts in all. Nothing resets it when an
     * operation starts, so a count left by another operation leaves fewer retries for the next
     * one.
     */
    private int Reset_Number = 0;

    /**
     * Passes a scan period of 12*1000L and a connect timeout of 10*1000L to initBle.
     */
    public void init(Context context) {
        initBle(context, 12*1000L, 10*1000L);
    }


    /**
     * Same as init, but with caller-chosen scan period and connect timeout in the same unit init
     * uses.
     */
    public void initWithParameter(Context context,long scanTimeOut, long connectTimeOut){
        initBle(context, scanTimeOut, connectTimeOut);
    }

    /**
     * Writes three static fields of LogManagerWD, so the values apply to every later use of that
     * class in the process, not only to this instance.
     */
    public void setLogParameter(int logSwitch,String APP_SDCARD ,  String APP_LOG_SAVE){
        LogManagerWD.LOG_SWITCH = logSwitch;
        LogManagerWD.APP_SDCARD = APP_SDCARD ;
        LogManagerWD.APP_LOG_SAVE = APP_LOG_SAVE;
    }

    /**
     * Configures the global Ble options and creates the library with default service, write and
     * notify characteristic UUIDs built from 16-bit short forms. Success and failure reach only
     * the logs; nothing is returned or passed back, so callers cannot tell whether initialisation
     * worked.
     */
    private void initBle(Context context,long scanTimeOut, long connectTimeOut) {
        Ble.options()
                .setLogBleEnable(true)//设置是否输出打印蓝牙日志
                .setThrowBleException(true)//设置是否抛出蓝牙异常
                .setLogTAG("I4seasonBLE")//设置全局蓝牙操作日志TAG
                .setAutoConnect(false)//设置是否自动连接
                .setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setConnectFailedRetryCount(3)//连接异常时（如蓝牙协议栈错误）,重新连接次数
                .setConnectTimeout(connectTimeOut)//设置连接超时时长
                .setScanPeriod(scanTimeOut)//设置扫描时长
                .setMaxConnectNum(7)//最大连接数量
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("fd00")))//设置全局服务UUID
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("fd01")))//设置全局写特征UUID
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("fd03")))//设置全局通知特征UUID
                .create(context, new Ble.InitCallback() {
                    @Override
                    public void success() {
                        BleLog.e("MainApplication", "初始化成功");
                        LogWD.writeMsg(this , 1, "初始化成功");

                    }

                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("MainApplication", "初始化失败：$failedCode");
                        LogWD.writeMsg(this , 1, "初始化失败：" + failedCode);

                    }
                });
    }

    /**
     * Returns whether Bluetooth was already enabled at the time of the call. When it is off, the
     * method only issues a request to turn it on and does not wait, so a false result can be
     * followed by Bluetooth becoming enabled. The permission check tests the coarse location
     * permission alone but requests coarse and fine together.
     */
    public boolean checkBlueEnvironment(Activity activity , Context context){
        boolean isBlueOpen = Ble.getInstance().isBleEnable();
        LogWD.writeMsg(BlueManager.this , 1, "checkBlueEnvironment: " + isBlueOpen);
        if(!isBlueOpen){
            Ble.getInstance().turnOnBlueTooth(activity);
            LogWD.writeMsg(BlueManager.this , 1, "发起打开蓝牙开关请求");

        }
        if(!Utils.isPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String[] permissons = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            //判断Android版本是否大于等于23
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Activity.requestPermissions exists only from API 23, hence the SDK_INT guard;
                // the user's answer arrives later in the activity's onRequestPermissionsResult
                // with request code 0.
                activity.requestPermissions(permissons, 0);
            }
        }

     return isBlueOpen;
    }


    /**
     * Devices found by the current scan, in discovery order. The same list object is passed to
     * ScanBlueDelegate and is cleared each time a scan starts.
     */
    private List<BleDevice> mBleDevices = new ArrayList<>();
    /**
     * Dedup keys for the current scan: addresses in scanAllBlue, device names in scanAllBlue2Name.
     * Both scans share this list and mBleDevices, so starting either one discards the other's
     * results.
     */
    private List<String> mBleNames = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };
    /**
     * Starts a scan that reports each address once. Devices with an empty address or one already
     * in mBleNames are skipped. For each new device, the RSSI and parsed scan record are stored on
     * the BleDevice before it is appended, and the delegate receives the whole accumulated list
     * plus the new device.
     */
    public void scanAllBlue(final ScanBlueDelegate scanBlueDelegate) {
        mBleNames.clear();
        mBleDevices.clear();
        LogWD.writeMsg(BlueManager.this , 1, "发起扫描蓝牙请求");
        Ble.getInstance().startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onLeScan(BleDevice device, final int rssi, byte[] scanRecord) {

                // The contains check is what keeps repeat advertisements from one address out of
                // the list, because initBle sets the Ble option that would ignore repeats to
                // false.
                if (!TextUtils.isEmpty(device.getBleAddress()) && !mBleNames.contains(device.getBleAddress())) {
                    String tempMacAndress = device.getBleAddress();
                    device.setmRssi(rssi);
                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                    LogWD.writeMsg(this , 1, "扫描到蓝牙: " + tempMacAndress);
                    mBleNames.add(tempMacAndress);
                    mBleDevices.add(device);
                    if(scanBlueDelegate != null){
                        // The list passed is mBleDevices itself, so the delegate sees later
                        // additions and the clear at the next scan start on that same object.
                        scanBlueDelegate.scanBlueNotice(mBleDevices, device);
                    }

                }

            }

        });

    }

    /**
     * Like scanAllBlue, but keeps only devices whose name contains blueNameRule, ignoring case,
     * and deduplicates by name rather than address. Two devices sharing a name produce one entry,
     * the first one seen, and devices with no name are never reported. blueNameRule must be
     * non-null because toLowerCase is called on it for each result; an empty rule matches every
     * named device, since any string contains the empty string.
     */
    public void scanAllBlue2Name(final String blueNameRule, final ScanBlueDelegate scanBlueDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "发起扫描蓝牙请求 blueNameRule: " + blueNameRule);

        mBleNames.clear();
        mBleDevices.clear();

        Ble.getInstance().startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onLeScan(BleDevice device, final int rssi, byte[] scanRecord) {

                // Example: rule "ABC" and device name "my-ABC-01" become "abc" and "my-abc-01"
                // after lowercasing, so the device passes the filter.
                if (!TextUtils.isEmpty(device.getBleName()) && device.getBleName().toLowerCase().contains(blueNameRule.toLowerCase()) && !mBleNames.contains(device.getBleName())) {
                    String tempName = device.getBleName();
                    device.setmRssi(rssi);
                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                    LogWD.writeMsg(this , 1, "扫描到过滤蓝牙: " + tempName);
                    mBleNames.add(tempName);
                    mBleDevices.add(device);
                    if (scanBlueDelegate != null) {
                        scanBlueDelegate.scanBlueNotice(mBleDevices, device);
                    }
                }

            }
        });

    }


    /**
     * Forwards every scan callback to scanBlueDelegate(device) with no filtering or dedup, so the
     * same device can arrive many times. The device lists are cleared here but never filled.
     */
    public void scanAllBlue2NoFilter(final ScanBlueDelegate scanBlueDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "发起扫描蓝牙请求 blueNameRule: ");

        mBleNames.clear();
        mBleDevices.clear();

        Ble.getInstance().startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onLeScan(BleDevice device, final int rssi, byte[] scanRecord) {

                    device.setmRssi(rssi);
                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                    LogWD.writeMsg(this , 1, "onLeScan: " + device.getBleAddress());

                    if(scanBlueDelegate != null){
                        scanBlueDelegate.scanBlueDelegate(device);
                    }


            }
        });
    }




    /**
     * Returns Ble's scanning flag; it does not stop or change the scan.
     */
    public boolean isScanning(){
        LogWD.writeMsg(BlueManager.this , 1, "中止扫描蓝牙请求");

        return Ble.getInstance().isScanning();
    }

    /**
     * Asks Ble to stop the current scan; mBleDevices and mBleNames keep whatever was found so far.
     */
    public void stopScanBlue() {
        LogWD.writeMsg(BlueManager.this , 1, "中止扫描蓝牙请求");
        Ble.getInstance().stopScan();

    }

    /**
     * Connects the device and routes Ble callbacks to connectBlueDelegate, which is called without
     * a null check, so callers must supply one. Status changes pass the callback's device. onReady
     * and onConnectFailed pass the bleDevice argument instead, with result 0 for ready and Ble's
     * error code for failure.
     */
    public void connectBlueDevice(final BleDevice bleDevice, final ConnectBlueDelegate connectBlueDelegate){
        LogWD.writeMsg(BlueManager.this , 1, "发起连接蓝牙请求: " + bleDevice.getBleName());

        Ble.getInstance().connect(bleDevice, new BleConnectCallback<BleDevice>() {


            @Override
            public void onConnectionChanged(BleDevice device) {

                // Every connection change Ble reports is forwarded as it comes, with no filtering
                // by state.
                connectBlueDelegate.blueStatusChanged(device);
                LogWD.writeMsg(this , 1, "连接蓝牙状态变更: " + bleDevice.getConnectionState());



            }


            @Override
            public void onReady(BleDevice device) {

                // Success is signalled here, at onReady, rather than on the connection change,
                // with code 0.
                connectBlueDelegate.connectBlueNotice(bleDevice, 0);
                LogWD.writeMsg(this , 1, "连接蓝牙成功");

            }

            @Override
            public void onConnectFailed(BleDevice device, int errorCode) {

                connectBlueDelegate.connectBlueNotice(bleDevice, errorCode);
                LogWD.writeMsg(this , 1, "连接蓝牙失败: " + errorCode);
            }


        });
    }
    /**
     * Asks Ble to disconnect; no result is reported back to the caller.
     */
    public void disConnectBlueDevice(BleDevice bleDevice) {
        Ble.getInstance().disconnect(bleDevice);
        LogWD.writeMsg(BlueManager.this , 1, "连接蓝牙断开请求");

    }

    /**
     * Same as the overload above, but hands bleConnectCallback to Ble so the caller can observe
     * the disconnect.
     */
    public void disConnectBlueDevice(BleDevice bleDevice, BleConnectCallback<BleDevice> bleConnectCallback) {
        Ble.getInstance().disconnect(bleDevice , bleConnectCallback);
        LogWD.writeMsg(BlueManager.this , 1, "连接蓝牙断开请求");

    }

    /**
     * AP records from the current AP scan in arrival order, and the SSIDs already seen, which
     * acceptApWifiInfo uses to drop repeats. Both are cleared each time scanApList sets up the
     * notification, including on its own retries.
     */
    private List<WifiInfo> mWifiInfoList = new ArrayList<WifiInfo>();
    private List<String> mWifiSsidList = new ArrayList<String>();

    /**
     * Starts a Wi-Fi AP scan in two steps: enable the scan-result notification, then, once it is
     * active, write the scan command through writeScanCommand. Each later notification goes to
     * acceptApWifiInfo, which parses one AP per packet. On the failure paths scanWifiInfoDelegate
     * is called without a null check, and scanWifiInfoFaild is the only failure signal; no error
     * code is passed.
     */
    public void scanApList(final BleDevice bleDevice,final ScanWifiInfoDelegate scanWifiInfoDelegate){
        LogWD.writeMsg(BlueManager.this , 1, "扫描ap点 : " + (bleDevice == null ? null : bleDevice.getBleName()));

        if(bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED){
            // Clearing before enabling the notification makes each scan start from an empty list,
            // and a retry after a failed notify discards anything received before it.
            mWifiInfoList.clear();
            mWifiSsidList.clear();
            Ble.getInstance().enableNotifyByUuid(bleDevice, true, UUID.fromString(BlueConstants.serviceUUID), UUID.fromString(BlueConstants.noticeScanCharacteristicUUID), new BleNotifyCallback<BleDevice>() {

                @Override
                public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                    acceptApWifiInfo(characteristic, scanWifiInfoDelegate);
                }

                @Override
                public void onNotifySuccess(BleDevice device) {
                    // Reset_Number is a single counter shared by every operation in this class; a
                    // successful notify, read or write, or a give-up, sets it back to 0.
                    Reset_Number = 0;
                    // Writing only after the notify succeeds means the listener is in place when
                    // the device starts sending AP records. This passes the callback's device, not
                    // bleDevice.
                    writeScanCommand(device, scanWifiInfoDelegate);
                    LogWD.writeMsg(this , 1, "扫描ap点 成功: writeScanCommand");


                }

                @Override
                public void onNotifyFailed(BleDevice device, int failedCode) {
                    LogWD.writeMsg(this , 1, "扫描ap点 失败: " + failedCode);
                    if(Reset_Number > 3){
                        Reset_Number = 0;
                        scanWifiInfoDelegate.scanWifiInfoFaild();
                    }else {
                        Reset_Number ++;
                        // Re-entering scanApList re-checks the connection, so a device that
                        // dropped in the meantime ends in the disconnected branch and
                        // scanWifiInfoFaild.
                        scanApList(device, scanWifiInfoDelegate);
                    }

                }
            });
        }else{
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");
            scanWifiInfoDelegate.scanWifiInfoFaild();
        }
    }

    /**
     * Sends Wi-Fi credentials to the device and waits for its answer. It enables the
     * connect-result notification first and, once that succeeds, writes the packed record from
     * writeConnectWifiCommand. Results reach connectWifiNotice with the wifiInfo passed in: the
     * device's result and state bytes, 2031 with state 0 once notify or write retries run out, or
     * 2009 with state 0 when the device is null or disconnected.
     */
    public void connectWifi(final BleDevice bleDevice, final WifiInfo wifiInfo,
                                final ConnectWifiDelegate connectWifiDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "连接wifi 配网 : " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {

            Ble.getInstance().enableNotifyByUuid(bleDevice, true, UUID.fromString(BlueConstants.serviceUUID),
                    UUID.fromString(BlueConstants.noticeConnectCharacteristicUUID), new BleNotifyCallback<BleDevice>() {

                        @Override
                        public void onChanged(BleDevice device,
                                              BluetoothGattCharacteristic characteristic) {
                            byte[] connectResultData = characteristic.getValue();
                            // A result packet needs at least two bytes, with byte 0 the connect
                            // result and byte 1 the Wi-Fi state. Shorter or null packets are
                            // dropped without any callback.
                            if (connectResultData == null || connectResultData.length < 2) {
                                return;
                            }
                            byte[] connectResultByte = new byte[1];
                            byte[] wifiStateByte = new byte[1];

                            System.arraycopy(connectResultData, 0, connectResultByte, 0, 1);
                            System.arraycopy(connectResultData, 1, wifiStateByte, 0, 1);

                            byte connectResult = connectResultByte[0];
                            byte wifiState = wifiStateByte[0];

                            // Called for every packet of two or more bytes while the notification
                            // stays enabled, so one connectWifi call can yield several results.
                            connectWifiDelegate.connectWifiNotice(wifiInfo, connectResult, wifiState);
                            LogWD.writeMsg(this , 1, "收到 连接wifi 配网 结果: connectResult" + connectResult + "  wifiState:  " + wifiState);


                        }

                        @Override
                        public void onNotifySuccess(BleDevice device) {
                            Reset_Number = 0;
                            // Uses the outer bleDevice rather than the callback's device. The
                            // write goes out only after the notify is active, so the device's
                            // answer has a listener to reach.
                            writeConnectWifiCommand(bleDevice, wifiInfo,
                                    connectWifiDelegate);
                            LogWD.writeMsg(this , 1, "连接wifi 配网 失败: writeConnectWifiCommand");


                        }

                        @Override
                        public void onNotifyFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "连接wifi 配网 失败: " + failedCode);

                            // With the counter starting at 0, this allows at most five notify
                            // attempts: failures at counts 0 to 3 retry, and the one at 4 gives
                            // up.
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                connectWifiDelegate.connectWifiNotice(wifiInfo, 2031, 0);
                            }else {
                                Reset_Number ++;
                                connectWifi(device, wifiInfo, connectWifiDelegate);
                            }

                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");
            connectWifiDelegate.connectWifiNotice(wifiInfo, 2009, 0);
        }
    }

    /**
     * Builds the WifiInfo that writeConnectWifiCommand expects: a one-byte SSID length, the UTF-8
     * SSID zero-padded to 32 bytes, a six-byte BSSID of zeros, a one-byte security field of 0 and
     * the password as a plain string. The password is only encrypted later, when the connect
     * record is written.
     */
    public WifiInfo convertWifiInfo2Ssid(String ssid, String password) {
        WifiInfo wifiInfo = new WifiInfo();
        // The length byte counts the UTF-8 bytes that are copied, e.g. "café" gives length 5.
        byte[] wifiName = ssid.getBytes(StandardCharsets.UTF_8);
        // The SSID must encode to at most 32 UTF-8 bytes, because the arraycopy into the 32-byte
        // buffer throws IndexOutOfBoundsException for longer names. The cast keeps the low eight
        // bits, which is exact for lengths 0 to 32.
        byte[] ssidLengthByte = new byte[]{(byte) wifiName.length};
        byte[] tmpCache = new byte[32];
        System.arraycopy(wifiName, 0, tmpCache, 0, wifiName.length);
        wifiInfo.ssidLengthByte = ssidLengthByte;
        wifiInfo.ssidByte = tmpCache;
        wifiInfo.bssid = new byte[]{0,0,0,0,0,0};
        wifiInfo.secutiryByte = new byte[]{0};
        wifiInfo.ssid = ssid;
        wifiInfo.password = password;
        return wifiInfo;
    }

    /**
     * Writes the user ID as raw bytes in the platform default charset, with no length prefix or
     * padding, to the user-ID characteristic; userID must be non-null. The delegate gets
     * SEND_TYPE_APPUSERID with 0 on success, Ble's failure code after retries run out, or 2009
     * when the device is null or disconnected.
     */
    public void sendAppuserID(final BleDevice bleDevice, final String userID, final SendWriteInfoDelegate sendAppUserIdDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "发送 appuserid : " + (bleDevice == null ? null : bleDevice.getBleName()) + " userID: " + userID);

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            byte[] sendUserId = userID.getBytes();
            Ble.getInstance().writeByUuid(bleDevice, sendUserId, UUID.fromString(BlueConstants.serviceUUID),
                    UUID.fromString(BlueConstants.sendUserIdCharacteristicUUID), new BleWriteCallback<BleDevice>() {
                        @Override
                        public void onWriteSuccess(BleDevice device,
                                                   BluetoothGattCharacteristic characteristic) {
                            Reset_Number = 0;
                            sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APPUSERID, 0);
                            LogWD.writeMsg(this , 1, "发送 appuserid 成功: ");

                        }

                        @Override
                        public void onWriteFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "发送 appuserid 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APPUSERID, failedCode);
                            }else {
                                Reset_Number ++;
                                sendAppuserID(device, userID, sendAppUserIdDelegate);
                            }
                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APPUSERID, 2009);
        }
    }


    /**
     * Packs three strings into one fixed 240-byte record of three 80-byte slots and writes it in a
     * single operation. Each slot holds a one-byte length followed by the string's bytes in the
     * platform default charset, and unused bytes stay zero. Results use SEND_TYPE_APIINFO the same
     * way sendAppuserID uses its type. All three apiInfo fields must be non-null, because the log
     * line reads them even when the device is disconnected.
     */
    public void sendApiInfo(final BleDevice bleDevice, final ApiInfo apiInfo, final SendWriteInfoDelegate sendAppUserIdDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "发送 api info : " + (bleDevice == null ? null : bleDevice.getBleName()) + " registerUrl: " + apiInfo.register + " certificationUrl: " + apiInfo.token + " rebindUrl: " + apiInfo.banding);

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {

            byte[] firstLength = new byte[1];
            byte[] secondLength = new byte[1];
            byte[] thirdLength = new byte[1];
            byte[] certificationUrl = apiInfo.token.getBytes();
            byte[] registerUrl = apiInfo.register.getBytes();
            byte[] rebindUrl = apiInfo.banding.getBytes();
            // Layout: token length at 0 with its bytes from 1, register length at 80 with its
            // bytes from 81, banding length at 160 with its bytes from 161. Example: a 20-byte
            // token fills bytes 1 to 20 and leaves 21 to 79 zero.
            byte[] deviceApiInfo = new byte[240];

            firstLength[0] = (byte)certificationUrl.length;
            System.arraycopy(firstLength, 0, deviceApiInfo, 0, 1);
            // Each string must be at most 79 bytes to fit its slot. A longer token or register
            // string runs into the next slot and is then partly overwritten by it, and a banding
            // string over 79 bytes makes arraycopy throw past index 239.
            System.arraycopy(certificationUrl, 0, deviceApiInfo, 1, certificationUrl.length);

            secondLength[0] = (byte)registerUrl.length;
            System.arraycopy(secondLength, 0, deviceApiInfo, 80, 1);
            System.arraycopy(registerUrl, 0, deviceApiInfo, 81, registerUrl.length);

            thirdLength[0] = (byte) rebindUrl.length;
            System.arraycopy(thirdLength, 0, deviceApiInfo, 160, 1);
            System.arraycopy(rebindUrl, 0, deviceApiInfo, 161, rebindUrl.length);

            // The whole 240-byte buffer, padding included, goes out in one write.
            Ble.getInstance().writeByUuid(bleDevice, deviceApiInfo, UUID.fromString(BlueConstants.serviceUUID),
                    UUID.fromString(BlueConstants.sendApiInfoCharacteristicUUID), new BleWriteCallback<BleDevice>() {
                        @Override
                        public void onWriteSuccess(BleDevice device,
                                                   BluetoothGattCharacteristic characteristic) {
                            Reset_Number = 0;
                            sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APIINFO, 0);
                            LogWD.writeMsg(this , 1, "发送 appuserid 成功: ");

                        }

                        @Override
                        public void onWriteFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "发送 appuserid 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APIINFO, failedCode);
                            }else {
                                Reset_Number ++;
                                sendApiInfo(device,apiInfo, sendAppUserIdDelegate);
                            }
                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            sendAppUserIdDelegate.sendWriteInfoResult(SendWriteInfoDelegate.SEND_TYPE_APIINFO, 2009);
        }
    }

    /**
     * Reads the serial number from the device-info service and passes the ByteUtils.toString
     * result to readBlueSN with code 0. After retries run out it passes an empty string and Ble's
     * failure code; a null or disconnected device gives an empty string and 2009. Each call yields
     * at most one success callback.
     */
    public void acceptDeviceSN(BleDevice bleDevice, final DeviceSNDelegate deviceSNDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "获取具体的蓝牙设备SN: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().readByUuid(bleDevice, UUID.fromString(BlueConstants.serviceDeviceUUID),
                    UUID.fromString(BlueConstants.readSNCharacteristicUUID), new BleReadCallback<BleDevice>() {
                        @Override
                        public void onReadSuccess(BleDevice dedvice,
                                                  BluetoothGattCharacteristic bluetoothGattCharacteristic) {


                            Reset_Number = 0;
                            byte[] resultData = bluetoothGattCharacteristic.getValue();
                            String result = ByteUtils.toString(resultData);
                            deviceSNDelegate.readBlueSN(result, 0);
                            LogWD.writeMsg(this , 1, "获取具体的蓝牙设备SN成功: " + result);

                        }

                        @Override
                        public void onReadFailed(BleDevice device, int failedCode) {

                            LogWD.writeMsg(this , 1, "获取具体的蓝牙设备SN失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                deviceSNDelegate.readBlueSN("", failedCode);
                            }else {
                                Reset_Number ++;
                                acceptDeviceSN(device, deviceSNDelegate);
                            }

                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            deviceSNDelegate.readBlueSN("", 2009);
        }
    }

    /**
     * Reads the Wi-Fi mode characteristic. Byte 0 becomes the pairing flag through
     * ByteUtils.toBoolean and byte 1 the mode state. Failure and disconnect report false and state
     * 0 together with the failure code or 2009.
     */
    public void acceptDeviceWifiStatus(BleDevice bleDevice, final DeviceWifiModeStatusDelegate deviceWifiModeStatusDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "获取具体的wifi状态: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().readByUuid(bleDevice, UUID.fromString(BlueConstants.serviceDeviceUUID),
                    UUID.fromString(BlueConstants.readWifiModeStateCharacteristicUUID), new BleReadCallback<BleDevice>() {
                        @Override
                        public void onReadSuccess(BleDevice dedvice,
                                                  BluetoothGattCharacteristic bluetoothGattCharacteristic) {

                            Reset_Number = 0;
                            byte[] resultData = bluetoothGattCharacteristic.getValue();
                            byte[] isPairingByte = new byte[1];
                            byte[] wifimodeStateByte = new byte[1];
                            // No length check is made here, so the read value must hold at least
                            // two bytes; a shorter or null value makes arraycopy throw inside the
                            // callback.
                            System.arraycopy(resultData, 0, isPairingByte, 0, 1);
                            System.arraycopy(resultData, 1, wifimodeStateByte, 0, 1);
                            boolean isPairing = ByteUtils.toBoolean(isPairingByte);
                            byte wifimodeState = wifimodeStateByte[0];
                            deviceWifiModeStatusDelegate.readWifiModeStatus(isPairing,
                                    wifimodeState, 0);
                            LogWD.writeMsg(this , 1, "获取具体的wifi状态 成功 pairing: " + isPairing + "  wifistatus" + wifimodeState);

                        }

                        @Override
                        public void onReadFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "获取具体的wifi状态 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                deviceWifiModeStatusDelegate.readWifiModeStatus(false, 0,
                                        failedCode);
                            }else {
                                Reset_Number ++;
                                acceptDeviceWifiStatus(device, deviceWifiModeStatusDelegate);
                            }
                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            deviceWifiModeStatusDelegate.readWifiModeStatus(false, 0,
                    2009);
        }
    }


    /**
     * Reads a MAC address characteristic and formats its first six bytes with
     * ByteUtils.toHexString, joined by single spaces into six fields. A value shorter than six
     * bytes makes arraycopy throw; bytes after the sixth are ignored. Failure and disconnect give
     * an empty string with the failure code or 2009.
     */
    public void acceptWifiMacAddress(BleDevice bleDevice, final WifiMacAddressDelegate wifiMacAddressDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "获取连接 mac地址: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().readByUuid(bleDevice, UUID.fromString(BlueConstants.serviceDeviceUUID),
                    UUID.fromString(BlueConstants.readWifiMacAddressCharacteristicUUID), new BleReadCallback<BleDevice>() {
                        @Override
                        public void onReadSuccess(BleDevice dedvice,
                                                  BluetoothGattCharacteristic bluetoothGattCharacteristic) {

                            Reset_Number = 0;
                            byte[] resultData = bluetoothGattCharacteristic.getValue();

                            byte[] mac1 = new byte[1];
                            byte[] mac2 = new byte[1];
                            byte[] mac3 = new byte[1];
                            byte[] mac4 = new byte[1];
                            byte[] mac5 = new byte[1];
                            byte[] mac6 = new byte[1];
                            System.arraycopy(resultData, 0, mac1, 0, 1);
                            System.arraycopy(resultData, 1, mac2, 0, 1);
                            System.arraycopy(resultData, 2, mac3, 0, 1);
                            System.arraycopy(resultData, 3, mac4, 0, 1);
                            System.arraycopy(resultData, 4, mac5, 0, 1);
                            System.arraycopy(resultData, 5, mac6, 0, 1);
                            String macString = ByteUtils.toHexString(mac1) + " " + ByteUtils.toHexString(mac2) + " " + ByteUtils.toHexString(mac3) + " " + ByteUtils.toHexString(mac4) + " " + ByteUtils.toHexString(mac5) + " " + ByteUtils.toHexString(mac6);
                            wifiMacAddressDelegate.readWifiMacAddress(macString, 0);
                            LogWD.writeMsg(this , 1, "获取连接 mac地址 成功: " + macString);
                        }

                        @Override
                        public void onReadFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "获取连接 mac地址 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                wifiMacAddressDelegate.readWifiMacAddress("", failedCode);
                            }else {
                                Reset_Number ++;
                                acceptWifiMacAddress(device, wifiMacAddressDelegate);
                            }
                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");
            wifiMacAddressDelegate.readWifiMacAddress("", 2009);
        }
    }


    /**
     * Follows the same pattern as acceptDeviceSN, but reads the firmware-version characteristic of
     * the device-info service and passes the ByteUtils.toString result to readFwVersion.
     */
    public void acceptFWVeision(BleDevice bleDevice, final FwVersionDelegate fwVersionDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "获取具体的蓝牙设备SN: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().readByUuid(bleDevice, UUID.fromString(BlueConstants.serviceDeviceUUID), UUID.fromString(BlueConstants.readFWVerisionCharacteristicUUID), new BleReadCallback<BleDevice>() {
                @Override
                public void onReadSuccess(BleDevice dedvice,
                                          BluetoothGattCharacteristic bluetoothGattCharacteristic) {

                    Reset_Number = 0;
                    byte[] resultData = bluetoothGattCharacteristic.getValue();
                    String result = ByteUtils.toString(resultData);
                    fwVersionDelegate.readFwVersion(result, 0);

                    LogWD.writeMsg(this , 1, "获取具体的蓝牙设备SN成功: " + result);

                }

                @Override
                public void onReadFailed(BleDevice device, int failedCode) {
                    LogWD.writeMsg(this , 1, "获取具体的蓝牙设备SN失败: " + failedCode);
                    if(Reset_Number > 3){
                        Reset_Number = 0;
                        fwVersionDelegate.readFwVersion("", failedCode);
                    }else {
                        Reset_Number ++;
                        acceptFWVeision(device, fwVersionDelegate);
                    }

                }
            });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            fwVersionDelegate.readFwVersion("", 2009);
        }
    }

    /**
     * Subscribes to API result status notifications on the status service. apiEstablishSuccessful
     * fires once the subscription is active; after that, each notification passes its first byte
     * to apiResultStatusChange with code 0. After retries run out, and when the device is null or
     * disconnected, both arguments carry the error code (the failure code or 2009), so a non-zero
     * second argument marks an error.
     */
    public void receiveApiStatusInfo(final BleDevice bleDevice,
                                         final ApiResultStatusDelegate deviceStatusDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "建立api结果状态变更: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().enableNotifyByUuid(bleDevice, true,
                    UUID.fromString(BlueConstants.serviceStatusUUID),
                    UUID.fromString(BlueConstants.receiveApiResultCharacteristicUUID),
                    new BleNotifyCallback<BleDevice>() {
                        @Override
                        public void onChanged(BleDevice device,
                                              BluetoothGattCharacteristic characteristic) {

                            byte[] resultData = characteristic.getValue();
                            // Null or empty packets are ignored, and any bytes after the first are
                            // not read.
                            if (resultData == null || resultData.length < 1) {
                                return;
                            }
                            byte apiSatus = resultData[0];
                            deviceStatusDelegate.apiResultStatusChange(apiSatus, 0);
                            LogWD.writeMsg(this , 1, "收到api结果状态变更 result: " + apiSatus);

                        }

                        @Override
                        public void onNotifySuccess(BleDevice device) {
                            Reset_Number = 0;
                            deviceStatusDelegate.apiEstablishSuccessful(device);
                            LogWD.writeMsg(this , 1, "建立api结果状态变更 成功");

                        }

                        @Override
                        public void onNotifyFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "建立api结果状态变更 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                deviceStatusDelegate.apiResultStatusChange(failedCode, failedCode);
                            }else {
                                Reset_Number ++;
                                receiveApiStatusInfo(device, deviceStatusDelegate);
                            }

                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            deviceStatusDelegate.apiResultStatusChange(2009, 2009);
        }
    }

    /**
     * Subscribes to pairing status notifications. pairEstablishSuccessful marks the subscription
     * as active, and wifiPairingChange carries each change with code 0. Failure and disconnect
     * report false with the failure code or 2009.
     */
    public void receiveWifiPairingStatus(final BleDevice bleDevice,
                                         final WifiPairingDelegate wifiPairingDelegate) {

        LogWD.writeMsg(BlueManager.this , 1, "建立配网状态变更: " + (bleDevice == null ? null : bleDevice.getBleName()));
        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().enableNotifyByUuid(bleDevice, true,
                    UUID.fromString(BlueConstants.serviceStatusUUID),
                    UUID.fromString(BlueConstants.receiveWifiPairingCharacteristicUUID),
                    new BleNotifyCallback<BleDevice>() {
                        @Override
                        public void onChanged(BleDevice device,
                                              BluetoothGattCharacteristic characteristic) {
                            byte[] resultData = characteristic.getValue();
                            if (resultData == null || resultData.length < 1) {
                                return;
                            }
                            byte pairingResult = resultData[0];
                            // Only 0x01 counts as connected; 0x00, 0x02 or any other value reports
                            // false.
                            boolean isConnect = pairingResult == (byte)0x01;
                            wifiPairingDelegate.wifiPairingChange(isConnect, 0);
                            LogWD.writeMsg(this , 1, "收到配网状态变更 result: " + pairingResult);


                        }

                        @Override
                        public void onNotifySuccess(BleDevice device) {
                            Reset_Number = 0;
                            wifiPairingDelegate.pairEstablishSuccessful(device);
                            LogWD.writeMsg(this , 1, "建立配网状态变更 成功");
                        }

                        @Override
                        public void onNotifyFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "建立配网状态变更 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                wifiPairingDelegate.wifiPairingChange(false, failedCode);
                            }else {
                                Reset_Number ++;
                                receiveWifiPairingStatus(device, wifiPairingDelegate);
                            }

                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            wifiPairingDelegate.wifiPairingChange(false, 2009);
        }
    }


    /**
     * Subscribes to Wi-Fi module status notifications the same way receiveApiStatusInfo does:
     * modeEstablishSuccessful on subscription, the first byte of each packet with code 0, and the
     * error code in both arguments on failure or disconnect.
     */
    public void receiveWifiModeStatus(final BleDevice bleDevice,
                                      final WifiModeStatusDelegate wifiModeStatusDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "建立wifi模组状态变更: " + (bleDevice == null ? null : bleDevice.getBleName()));

        if (bleDevice != null && bleDevice.getConnectionState() == BleDevice.CONNECTED) {
            Ble.getInstance().enableNotifyByUuid(bleDevice, true,
                    UUID.fromString(BlueConstants.serviceStatusUUID),
                    UUID.fromString(BlueConstants.receiveWifiModeCharacteristicUUID),
                    new BleNotifyCallback<BleDevice>() {

                        @Override
                        public void onChanged(BleDevice device,
                                              BluetoothGattCharacteristic characteristic) {
                            byte[] resultData = characteristic.getValue();
                            if (resultData == null || resultData.length < 1) {
                                return;
                            }
                            byte wifiModeStatus = resultData[0];
                            wifiModeStatusDelegate.wifiModeStatusChange(wifiModeStatus, 0);
                            LogWD.writeMsg(this , 1, "收到wifi模组状态变更 result: " + wifiModeStatus);


                        }

                        @Override
                        public void onNotifySuccess(BleDevice device) {
                            Reset_Number = 0;
                            wifiModeStatusDelegate.modeEstablishSuccessful(device);
                            LogWD.writeMsg(this , 1, "建立wifi模组状态变更 成功: ");
                        }

                        @Override
                        public void onNotifyFailed(BleDevice device, int failedCode) {
                            LogWD.writeMsg(this , 1, "建立wifi模组状态变更 失败: " + failedCode);
                            if(Reset_Number > 3){
                                Reset_Number = 0;
                                wifiModeStatusDelegate.wifiModeStatusChange(failedCode, failedCode);
                            }else {
                                Reset_Number ++;
                                receiveWifiModeStatus(device, wifiModeStatusDelegate);
                            }

                        }
                    });
        }else {
            LogWD.writeMsg(BlueManager.this , 1, "设备为空或已断开: ");

            wifiModeStatusDelegate.wifiModeStatusChange(2009, 2009);
        }
    }






    /**
     * Packs the connect record and writes it to the connect characteristic. The device's answer
     * comes back through the notification connectWifi enabled, so a successful write only resets
     * the counter and tells the delegate nothing. Field order is SSID length, SSID buffer, BSSID,
     * encrypted-password length, 128-byte password buffer, security byte, then a flag byte of 1.
     */
    private void writeConnectWifiCommand(BleDevice bleDevice, final WifiInfo wifiInfoitem,
                                         final ConnectWifiDelegate connectWifiDelegate) {
        LogWD.writeMsg(BlueManager.this , 1, "writeConnectWifiCommand: " + wifiInfoitem.ssid);

        byte[] ssidLength = wifiInfoitem.ssidLengthByte;
        byte[] ssidName = wifiInfoitem.ssidByte;
        byte[] bssid = wifiInfoitem.bssid;
        byte[] pwdLengthByte = new byte[1];
        byte[] pwdByte = new byte[128];
        byte[] secutiryByte = wifiInfoitem.secutiryByte;
        byte[] isRecgonizedByte = new byte[]{1};

        // The password is encrypted again on every attempt, retries included. The encrypted bytes
        // must fit in 128, or the arraycopy into pwdByte throws; shorter output is zero-padded to
        // 128.
        byte[] pwdBody = RSA.encryptDataByPublicKey(wifiInfoitem.password);
        int encryptLength = pwdBody.length;
        System.arraycopy(pwdBody, 0, pwdByte, 0, encryptLength);
        // A Java signed cast: 128 bytes of ciphertext store as (byte)128 = -128, bit pattern 0x80.
        pwdLengthByte[0] = (byte) encryptLength;

        // Example with a WifiInfo from convertWifiInfo2Ssid: 1 + 32 + 6 + 1 + 128 + 1 + 1 = 170
        // bytes, with the password length at offset 39, the password from 40, security at 168 and
        // the flag at 169.
        int length = ssidLength.length + ssidName.length + bssid.length + pwdLengthByte.length + pwdByte.length
                + secutiryByte.length + isRecgonizedByte.length;

        byte[] connectInfo = new byte[length];
        // offset advances by each array's own length, so the layout follows the WifiInfo arrays; a
        // WifiInfo parsed by acceptApWifiInfo has the same sizes (32, 6, 1) and so the same
        // offsets.
        int offset = 0;
        System.arraycopy(ssidLength, 0, connectInfo, offset, ssidLength.length);
        offset = offset + ssidLength.length;
        System.arraycopy(ssidName, 0, connectInfo, offset, ssidName.length);// ssid
        offset = offset + ssidName.length;
        System.arraycopy(bssid, 0, connectInfo, offset, bssid.length);// BSSID:mac
        offset = offset + bssid.length;

        System.arraycopy(pwdLengthByte, 0, connectInfo, offset, pwdLengthByte.length);
        offset = offset + pwdLengthByte.length;
        System.arraycopy(pwdByte, 0, connectInfo, offset, pwdByte.length);// pwd
        offset = offset + pwdByte.length;


        System.arraycopy(secutiryByte, 0, connectInfo, offset, secutiryByte.length);// security
        offset = offset + secutiryByte.length;
        System.arraycopy(isRecgonizedByte, 0, connectInfo, offset, isRecgonizedByte.length);// isRecgonizedByte

        Ble.getInstance().writeByUuid(bleDevice, connectInfo, UUID.fromString(BlueConstants.serviceUUID),
                UUID.fromString(BlueConstants.connectCharacteristicUUID), new BleWriteCallback<BleDevice>() {

                    @Override
                    public void onWriteSuccess(BleDevice device,
                                               BluetoothGattCharacteristic characteristic) {
                        Reset_Number = 0;
                        LogWD.writeMsg(this , 1, "writeConnectWifiCommand 成功: ");
                    }

                    @Override
                    public void onWriteFailed(BleDevice device, int failedCode) {
                        LogWD.writeMsg(this , 1, "writeConnectWifiCommand: failedCode " + failedCode);
                        if(Reset_Number > 3){
                            Reset_Number = 0;
                            connectWifiDelegate.connectWifiNotice(wifiInfoitem, 2031, 0);
                        }else {
                            Reset_Number ++;
                            writeConnectWifiCommand(device,wifiInfoitem,connectWifiDelegate);
                        }

                    }
                });
    }

    /**
     * Writes the single-byte scan command 0x01 to the scan characteristic; the AP records then
     * arrive through the notification scanApList enabled. A successful write is not reported to
     * the delegate; only a final failure reaches scanWifiInfoFaild.
     */
    private void writeScanCommand(BleDevice device,final ScanWifiInfoDelegate scanWifiInfoDelegate){
        LogWD.writeMsg(BlueManager.this , 1, "写入获取ap点命令: " + device.getBleName());
        byte[] scanCommandKey = {0x01};
        Ble.getInstance().writeByUuid(device, scanCommandKey, UUID.fromString(BlueConstants.serviceUUID),
                UUID.fromString(BlueConstants.scanCharacteristicUUID), new BleWriteCallback<BleDevice>() {

                    @Override
                    public void onWriteSuccess(BleDevice device,
                                               BluetoothGattCharacteristic characteristic) {
                        // 发送到设备成功
                        Reset_Number = 0;
                        LogWD.writeMsg(this , 1, "写入获取ap点命令 成功: ");
                    }

                    @Override
                    public void onWriteFailed(BleDevice device, int failedCode) {
                        LogWD.writeMsg(this , 1, "写入获取ap点命令 失败: " + failedCode);
                        if(Reset_Number > 3){
                            Reset_Number = 0;
                            scanWifiInfoDelegate.scanWifiInfoFaild();
                        }else {
                            Reset_Number ++;
                            writeScanCommand(device, scanWifiInfoDelegate);
                        }

                        // 发送到设备失败
                    }
                });
    }

    /**
     * Parses one AP record per notification. The record holds the index at 0, the SSID length at
     * 1, a 32-byte SSID field at 2 to 33, the BSSID at 34 to 39, a two-byte RSSI at 40 to 41 and
     * security at 42, so packets shorter than 43 bytes are dropped. A new SSID is appended, and
     * the delegate gets the whole list plus the new entry.
     */
    private void acceptApWifiInfo(BluetoothGattCharacteristic characteristic, ScanWifiInfoDelegate scanWifiInfoDelegate) {

        byte[] ApWifiInfoData = characteristic.getValue();
        if (ApWifiInfoData == null || ApWifiInfoData.length < 43) {
            return;
        }
        byte[] index = new byte[1];
        byte[] ssidLengthByte = new byte[1];

        byte[] ssidByte = new byte[32];
        byte[] bSSIDByte = new byte[6];
        byte[] rssi = new byte[2];
        byte[] securityByte = new byte[1];
        WifiInfo wifiInfo = new WifiInfo();

        System.arraycopy(ApWifiInfoData, 0, index, 0, 1);
        wifiInfo.index = ByteConvert.oneByte(index[0]);
        System.arraycopy(ApWifiInfoData, 1, ssidLengthByte, 0, 1);
        wifiInfo.ssidLengthByte = ssidLengthByte;
        wifiInfo.ssidLength = ByteConvert.oneByte(ssidLengthByte[0]);
        // Rejects lengths outside 0 to 32, so the copy below stays inside the 32-byte SSID field.
        // The full 32 bytes are still kept as ssidByte; only the first ssidLength bytes become the
        // string.
        if (wifiInfo.ssidLength < 0 || wifiInfo.ssidLength > ssidByte.length) {
            return;
        }

        System.arraycopy(ApWifiInfoData, 2, ssidByte, 0, 32);
        wifiInfo.ssidByte = ssidByte;
        // Example: length 4 copies only the first four bytes of the field before
        // ByteUtils.toString converts them, ignoring the zero padding; length 0 gives "" without
        // copying.
        if (wifiInfo.ssidLength == 0){
            wifiInfo.ssid = "";
        }else {
            byte[] ssid = new byte[wifiInfo.ssidLength];
            System.arraycopy(ssidByte, 0, ssid, 0, wifiInfo.ssidLength);
            wifiInfo.ssid = ByteUtils.toString(ssid);
        }

        System.arraycopy(ApWifiInfoData, 34, bSSIDByte, 0, 6);
        wifiInfo.bssid = bSSIDByte;
        System.arraycopy(ApWifiInfoData, 40, rssi, 0, 2);
        // The RSSI comes from the two bytes at 40 and 41, combined by ByteUtils.toShort.
        wifiInfo.rssi = ByteUtils.toShort(rssi);
        System.arraycopy(ApWifiInfoData, 42, securityByte, 0, 1);
        wifiInfo.secutiryByte = securityByte;
        wifiInfo.secutiry = ByteConvert.oneByte(securityByte[0]);
        LogWD.writeMsg(BlueManager.this , 1, "收到 扫描ap点: " + wifiInfo.toString());
        // Dedup goes by SSID string only: a second AP with the same name but a different BSSID, or
        // a second AP with an empty SSID, is dropped without a callback.
        if (!mWifiSsidList.contains(wifiInfo.ssid)){
            mWifiSsidList.add(wifiInfo.ssid);
            mWifiInfoList.add(wifiInfo);
            if(scanWifiInfoDelegate != null){
                scanWifiInfoDelegate.scanWifiInfoNotice(mWifiInfoList, wifiInfo);
            }

        }
    }


}
