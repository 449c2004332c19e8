/*
 * Plain public fields with no logic; list holds one ApWifiInfo per network, each with an SSID and
 * password.
 */
package eeui.android.i4seasonBluemanager.blue.apnet.bean;

import java.util.List;

/**
 * The access points that the device sees, as its AP web server lists them.
 */
public class ApScanWifiInfo {

    public List<ApWifiInfo> list;

    public static class ApWifiInfo {
        public String SSID;
        public String password;
    }
}
