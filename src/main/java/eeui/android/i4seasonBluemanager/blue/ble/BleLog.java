/*
 * Options are read at each call, so switching logging or the tag later takes effect; the tag
 * argument becomes a prefix, as in "Ble: connect retry 1 ...".
 */
package eeui.android.i4seasonBluemanager.blue.ble;

import android.util.Log;

/**
 * Bluetooth log, under the global tag of Ble's options and only while their log switch is on.
 */
public class BleLog {

    public static void e(String tag, String msg) {
        Ble.Options options = Ble.options();
        if (options.logBleEnable) {
            Log.e(options.logTAG, tag + ": " + msg);
        }
    }
}
