/*
 * Receives the result code of one Wi-Fi connect request and its SSID.
 */
package eeui.android.i4seasonBluemanager.blue.apnet.callback;

public interface ApConnectWifiDelegate {
    /**
     * @param errorCode 0 成功，否则为HTTP状态或连接失败码
     * @param ssid 连接的wifi
     */
    void apConnectResult(int errorCode, String ssid);
}
