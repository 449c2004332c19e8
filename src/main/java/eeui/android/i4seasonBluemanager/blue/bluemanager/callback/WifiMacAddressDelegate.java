package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

/**
 * Uses 0 for failure and 1 for success, the same as the SN and firmware reads.
 */
public interface WifiMacAddressDelegate {
    /**读取该设备的Wi-Fi Mac地址回调
     * @param address WIFI MAC地址
     * @param status 读取结果 0:失败  1:成功
     * */
    void readWifiMacAddress(String address,int status);
}
