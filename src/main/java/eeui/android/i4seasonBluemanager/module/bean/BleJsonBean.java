/*
 * Plain public-field holder: three strings plus an int RSSI and an int connect status, with no
 * behavior.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class BleJsonBean {
    public String blueName;
    public String blueAdress;
    public String blueAlias;
    public int blueRssi;
    public int blueConnectStatus;
}
