package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

/**
 * Check status before using sn, since only 1 marks a successful read.
 */
public interface DeviceSNDelegate {
    /** 读取SN号回调
     * @param sn sn 编号
     * @param status 读取结果 0:失败  1:成功
     * */
    void readBlueSN(String sn,int status);
}
