/*
 * Plain mutable holder of a device's serial, version, Wi-Fi MAC and pairing state.
 */
package eeui.android.i4seasonBluemanager.blue.bluemanager.bean;

public class BlueDeviceDetailInfo {

    public String sn;
    public String version;
    public String wifi_mac;
    public boolean pairing;

    /**配网状态：0（未配网），1（已配网）*/
    public int wifi_status;
}
