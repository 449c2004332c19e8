/*
 * Plain holder pairing an int error code with a string value, with no behavior.
 */
package eeui.android.i4seasonBluemanager.module.bean;

public class BleStringJsonBean {
    public int errorCode;
    public String stringValue;
}
