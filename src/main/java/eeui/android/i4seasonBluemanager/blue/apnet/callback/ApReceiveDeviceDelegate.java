/*
 * Single-method interface, so a lambda can implement it; the script harness fills such parameters
 * with a printing proxy.
 */
package eeui.android.i4seasonBluemanager.blue.apnet.callback;

import eeui.android.i4seasonBluemanager.blue.apnet.bean.ApAcceptDeviceInfo;

public interface ApReceiveDeviceDelegate {
    /**
     * @param errorCode 0 成功，否则为HTTP状态或连接失败码
     * @param deviceInfo 设备信息，失败时为空
     */
    void receiveDeviceInfo(int errorCode, ApAcceptDeviceInfo deviceInfo);
}
