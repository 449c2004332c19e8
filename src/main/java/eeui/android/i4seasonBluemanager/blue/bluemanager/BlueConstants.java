/*
 * Holds the GATT service and characteristic UUIDs the Bluetooth manager uses to address the
 * device. Each one is a 16-bit short value placed into the standard Bluetooth base UUID. The
 * fields are static but not final, so a reassignment changes the value for all code that reads
 * them.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager;

/**
 * desc   : 蓝牙常量类
 */
public class BlueConstants {

    /**服务UUID*/
    public static String serviceUUID = "0000ffb4-0000-1000-8000-00805f9b34fb";

    /**设备服务UUID*/
    public static String serviceDeviceUUID = "0000ffb3-0000-1000-8000-00805f9b34fb";

    /**状态服务UUID*/
    public static String serviceStatusUUID = "0000ffb5-0000-1000-8000-00805f9b34fb";

    //设备信息服务
    /**版本号特征值*/
    public static String versionCharacteristicUUID = "00001801-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristics differ only in the short value in the first eight hex digits; the rest of
     * each string must stay the base UUID suffix.
     */
    public static String connectCharacteristicUUID = "00001804-0000-1000-8000-00805f9b34fb";
    public static String scanCharacteristicUUID = "00001803-0000-1000-8000-00805f9b34fb";
    public static String noticeConnectCharacteristicUUID = "00001805-0000-1000-8000-00805f9b34fb";
    public static String noticeScanCharacteristicUUID = "00001802-0000-1000-8000-00805f9b34fb";
    public static String sendUserIdCharacteristicUUID = "00001806-0000-1000-8000-00805f9b34fb";
    public static String sendApiInfoCharacteristicUUID = "00001807-0000-1000-8000-00805f9b34fb";
    public static String receiveApiResultCharacteristicUUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static String receiveWifiPairingCharacteristicUUID = "0000180b-0000-1000-8000-00805f9b34fb";
    public static String receiveWifiModeCharacteristicUUID = "0000180c-0000-1000-8000-00805f9b34fb";
    /**
     * The read characteristics below use 0x181a to 0x181d, while the entries above use 0x1801 to
     * 0x180c.
     */
    public static String readSNCharacteristicUUID = "0000181a-0000-1000-8000-00805f9b34fb";
    public static String readWifiModeStateCharacteristicUUID = "0000181b-0000-1000-8000-00805f9b34fb";
    public static String readWifiMacAddressCharacteristicUUID = "0000181c-0000-1000-8000-00805f9b34fb";
    public static String readFWVerisionCharacteristicUUID = "0000181d-0000-1000-8000-00805f9b34fb";
}
