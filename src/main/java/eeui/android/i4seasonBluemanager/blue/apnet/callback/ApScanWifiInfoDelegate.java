/*
 * Single-method interface, so a lambda can implement it; the script harness fills such parameters
 * with a printing proxy.
 */
package eeui.android.i4seasonBluemanager.blue.apnet.callback;

import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApScanWifiInfo;

public interface ApScanWifiInfoDelegate {
    /**
     * @param errorCode 0 成功，否则为HTTP状态或连接失败码
     * @param apScanWifiInfo 设备扫描到的wifi列表，失败时为空
     */
    void scanWifiInfoNotice(int errorCode, ApScanWifiInfo apScanWifiInfo);
}
