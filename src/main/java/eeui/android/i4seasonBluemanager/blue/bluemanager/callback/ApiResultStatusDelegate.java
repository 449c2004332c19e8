package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

/**
 * Here resultStatus 1 means success, the reverse of WifiModeStatusDelegate, where 0 means success.
 */
public interface ApiResultStatusDelegate {
    /**
     * @param typy 分发结果 1是注册结果，2是绑定结果
     * @param resultStatus 分发结果  0:失败 1:成功
     */
    void apiResultStatusChange(int typy,int resultStatus);

    /**
     * @param bleDevice 连接设备
     */
    void apiEstablishSuccessful(BleDevice bleDevice);
}
