/*
 * Static helpers that turn characteristic bytes into text, a flag, hex digits or a 16-bit number.
 */
package eeui.android.i4seasonBluemanager.blue.ble.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtils {

    /** The bytes as UTF-8 text. */
    public static String toString(byte[] bytes) {
        // Malformed UTF-8 becomes replacement characters rather than an error.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** True when the first byte is not 0. */
    public static boolean toBoolean(byte[] bytes) {
        // Null and empty arrays are false.
        return bytes != null && bytes.length > 0 && bytes[0] != 0;
    }

    /** Two upper-case hex digits a byte, e.g. {0x0a, (byte) 0xff} gives "0AFF". */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** The first two bytes as a big-endian signed short. */
    public static short toShort(byte[] bytes) {
        // Needs at least two bytes; e.g. {0xFF, 0x7F} gives -129.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }
}
