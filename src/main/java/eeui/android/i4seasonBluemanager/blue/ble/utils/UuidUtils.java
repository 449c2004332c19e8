/*
 * Example: "fd00" gives "0000fd00-0000-1000-8000-00805f9b34fb"; the input is inserted as given,
 * without changing its case or length.
 */
package eeui.android.i4seasonBluemanager.blue.ble.utils;

public class UuidUtils {

    /** A 16-bit UUID such as "fd00" on the Bluetooth base UUID. */
    public static String uuid16To128(String uuid16) {
        return "0000" + uuid16 + "-0000-1000-8000-00805f9b34fb";
    }
}
