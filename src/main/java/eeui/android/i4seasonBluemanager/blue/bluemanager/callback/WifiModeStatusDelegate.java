package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

/**
 * Here resultStatus 0 means success and 1 means failure, the reverse of ApiResultStatusDelegate.
 */
public interface WifiModeStatusDelegate {
    /**
     * @param typy 分发结果 0开始建立wifi模式连接 1开始取消wifi模式连接
     * @param resultStatus 分发结果 0成功 1失败
     */
    void wifiModeStatusChange(int typy,int resultStatus);

    /**
     * wifi模式连接结果 完成建立wifi模式连接
     */
    void modeEstablishSuccessful(BleDevice bleDevice);
}
