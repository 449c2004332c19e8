package eeui.android.i4seasonBluemanager.blue.bluemanager.callback;

/**
 * Check status before using version, since only 1 marks a successful read.
 */
public interface FwVersionDelegate {
    /**读取该设备FW版本回调
     * @param version FW版本编号
     * @param status 读取结果 0:失败  1:成功
     * */
    void readFwVersion(String version,int status);
}
