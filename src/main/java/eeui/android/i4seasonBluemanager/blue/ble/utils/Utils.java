/*
 * Checks a permission for this process's own pid and uid, so it answers for the running app itself
 * rather than for any caller.
 */
package eeui.android.i4seasonBluemanager.blue.ble.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class Utils {

    /** Whether this app holds the permission. */
    public static boolean isPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
