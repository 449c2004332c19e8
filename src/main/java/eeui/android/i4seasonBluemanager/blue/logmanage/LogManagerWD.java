/*
 * Gives one shared logger whose two Log methods write to logcat and then pass the same text to
 * save. save reads the public static switch and folder fields on every call, so changing them
 * takes effect from the next entry. It is synchronized, so concurrent entries are appended whole.
 */
package eeui.android.i4seasonBluemanager.blue.logmanage;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every entry to logcat under the caller's class name and, while LOG_SWITCH is on and a
 * folder is set, appends it time-stamped to a daily log file in APP_SDCARD/APP_LOG_SAVE.
 */
public class LogManagerWD {

    /**
     * 0 means off; any other value lets save write files.
     */
    public static int LOG_SWITCH = 0;
    public static String APP_SDCARD;
    public static String APP_LOG_SAVE;

    public static LogManagerWD getInstance() {
        return LogManagerWDHolder.logManagerWD;
    }

    public static class LogManagerWDHolder {
        public static LogManagerWD logManagerWD = new LogManagerWD();
    }

    public void Log(Object program, int type, String msg) {
        String name = program == null ? "LogWD" : program.getClass().getName();
        // With no dot, lastIndexOf gives -1 and the whole name is kept; a nested class keeps its
        // Outer$Inner form.
        String tag = name.substring(name.lastIndexOf('.') + 1);
        Log.i(tag, "[" + type + "] " + msg);
        save(tag + " [" + type + "] " + msg);
    }

    public void Log(String msg) {
        Log.e("LogWD", msg);
        save("LogWD " + msg);
    }

    private synchronized void save(String entry) {
        if (LOG_SWITCH == 0 || TextUtils.isEmpty(APP_SDCARD) || TextUtils.isEmpty(APP_LOG_SAVE)) {
            return;
        }
        File folder = new File(APP_SDCARD, APP_LOG_SAVE);
        // If the folder can't be created, the entry is dropped without notice.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // One file per day, named log_ plus yyyyMMdd; it is opened in append mode and closed after
        // each entry.
        try (FileWriter writer = new FileWriter(new File(folder, "log_" + day + ".txt"), true)) {
            writer.write(time + " " + entry + "\n");
        } catch (IOException e) {
            Log.e("LogWD", "log file not written: " + e);
        }
    }
}
