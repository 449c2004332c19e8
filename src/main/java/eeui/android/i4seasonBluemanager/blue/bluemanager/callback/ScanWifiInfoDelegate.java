/*
 * Callback for Wi-Fi scan results, giving either a failure notice or the running list together
 * with the network just found.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.bluemanager.bean.WifiInfo;

import java.util.List;

public interface ScanWifiInfoDelegate {
    /**0数据为空（需求：ios才能获取）*/
    void scanWifiInfoFaild();
    /**
     * @param results wifi列表
     * @param scanResult 刚刚扫描到的wifi
     */
    void scanWifiInfoNotice(List<WifiInfo> results, WifiInfo scanResult);
}
