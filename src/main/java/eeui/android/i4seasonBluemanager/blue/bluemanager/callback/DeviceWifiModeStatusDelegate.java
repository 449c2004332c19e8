package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

/**
 * Failure here is -1, not the 0 used by the SN and firmware reads.
 */
public interface DeviceWifiModeStatusDelegate {
    /**读取wifi模式状态回调
     *
     * @param idNow 蓝牙设备是否正在网络配网
     * @param apiStatus 配网状态 0：未配网 1：已配网
     * @param status -1：读取失败 1：读取成功
     * */
    void readWifiModeStatus(boolean idNow,int apiStatus,int status);
}
