package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.WifiInfo;

/**
 * Only -1 and 1 are documented for noticeType, so any other value has no documented meaning.
 */
public interface ConnectWifiDelegate {
    /**
     *
     * @param wifiInfo 连接走的wifi
     * @param type 连接类型 0连接指定wifi 1快速连接
     * @param noticeType -1:SSID不存在
     *                     1:连接成功
     */
    void connectWifiNotice(WifiInfo wifiInfo, int type, int noticeType);
}
