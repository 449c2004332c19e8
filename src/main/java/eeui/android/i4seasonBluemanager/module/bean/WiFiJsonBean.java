/*
 * Holder whose ssid and password start non-null, while rssi, userId and code default to zero.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class WiFiJsonBean {
    public String ssid = "";
    public String password = "";
    public int rssi;
    public long userId;
    public long code;
}
