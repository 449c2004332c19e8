/*
 * Plain holder for a pairing flag, an int Wi-Fi status and an int error code.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class WifiModeJsonBean {
    public boolean pairing;
    public int wifi_status;
    public int errorCode;
}
