package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

import eeui.android.i4seasonBluemanager.blue.ble.model.BleDevice;

import java.util.List;

/**
 * scanBlueNotice passes the whole list plus the newest device, while scanBlueDelegate passes only
 * the single device.
 */
public interface ScanBlueDelegate {
    /**
     * 设备列表 分发扫描蓝牙设备返回结果
     * @param results 蓝牙设备列表
     * @param scanResult 刚刚扫描到的蓝牙设备
     */
    void scanBlueNotice(List<BleDevice> results, BleDevice scanResult);

    /** 扫描回调 单个蓝牙设备分发*/
    void scanBlueDelegate(BleDevice bleDevice);
}
