/*
 * Turns raw advertisement bytes into a list of AD structures. It stops at the first zero length or
 * at a structure that would run past the array, so padding and truncated tails are dropped instead
 * of throwing. A null array gives an empty list.
 */
package eeui.android.i4seasonBluemanager.blue.ble.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An advertisement split into its AD structures: each is a length byte, a type byte and
 * length - 1 data bytes; a zero length ends the record.
 */
public class ScanRecord {

    public final List<AdStructure> adStructures = new ArrayList<>();

    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            // Masked so lengths above 127 stay positive.
            int length = scanRecord[i] & 0xFF;
            // Example: {0x02, 0x01, 0x06, 0x00} gives one structure of type 1 with data {0x06};
            // the next length, 0, ends the loop.
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            record.adStructures.add(new AdStructure(length, scanRecord[i + 1] & 0xFF,
                    Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += length + 1;
        }
        return record;
    }

    @Override
    public String toString() {
        return "ScanRecord" + adStructures;
    }

    public static class AdStructure {
        public final int length;
        public final int type;
        public final byte[] data;

        AdStructure(int length, int type, byte[] data) {
            this.length = length;
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return "{length=" + length + ", type=" + type + ", data=" + Arrays.toString(data) + "}";
        }
    }
}
