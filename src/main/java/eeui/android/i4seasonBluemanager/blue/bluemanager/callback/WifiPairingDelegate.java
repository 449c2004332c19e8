package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

/**
 * Progress arrives through wifiPairingChange, and pairEstablishSuccessful reports the completed
 * connection separately.
 */
public interface WifiPairingDelegate {
    /**
     * @param isWifiState wifi配对状态
     * @param typy 分发结果 0开始建立连接 1开始取消连接
     */
    void wifiPairingChange(boolean isWifiState,int typy);

    /**
     * 完成建立连接
     */
    void pairEstablishSuccessful(BleDevice bleDevice);

}
