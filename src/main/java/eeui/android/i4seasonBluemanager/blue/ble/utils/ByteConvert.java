/*
 * Reads bytes without sign, so (byte) 0x81 gives 129, not -127.
 */
package eeui.android.i4seasonBluemanager.blue.ble.utils;

public class ByteConvert {

    /** The byte read as an unsigned value, 0..255. */
    public static int oneByte(byte b) {
        return b & 0xFF;
    }
}
