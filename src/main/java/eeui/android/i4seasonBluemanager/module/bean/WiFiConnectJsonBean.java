/*
 * Plain holder for two ints, an error code and a Wi-Fi state.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class WiFiConnectJsonBean {
    public int errorCode;
    public int wifiState;
}
