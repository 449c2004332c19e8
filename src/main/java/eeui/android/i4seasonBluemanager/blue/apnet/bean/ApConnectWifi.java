/*
 * Public name-and-password pair, set through the constructor; both fields stay public and can be
 * reassigned.
 */
package eeui.android.i4seasonBluemanager.blue.apnet.bean;

/**
 * The Wi-Fi credentials sent to the device's AP web server.
 */
public class ApConnectWifi {

    public String SSID;
    public String password;

    public ApConnectWifi(String SSID, String password) {
        this.SSID = SSID;
        this.password = password;
    }
}
