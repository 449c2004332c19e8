/*
 * Callback for a Bluetooth connection attempt, reporting a status code per device and any later
 * change in that device's Bluetooth state.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

public interface ConnectBlueDelegate {

    /**连接蓝牙代理方法
     * @param connectStatus -2 蓝牙未打开
     *  -1 代表蓝牙网关未发现该蓝牙设备
     *  0 代表可连接
     *  1 代表ERG/TRE已经被网关连接*/
    void connectBlueNotice(BleDevice bleDevice, int connectStatus);

    /**
     * 蓝牙状态改变
     */
    void blueStatusChanged(BleDevice bleDevice);
}
