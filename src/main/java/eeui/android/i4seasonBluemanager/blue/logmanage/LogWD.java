/*
 * Static entry points that pass messages and exception traces to the LogManagerWD singleton.
 */
package eeui.android.i4seasonBluemanager.blue.logmanage;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogWD {

    public static void writeMsg(Object program, int type, String msg) {
        LogManagerWD.getInstance().Log(program, type, msg);
    }

    /**
     * 日志写入
     */
    public static void writeMsg(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        // Walks the cause chain, printing each cause's own trace after the top-level one into the
        // same buffer.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter before the buffer is read.
        printWriter.close();
        String result = writer.toString();
        LogManagerWD.getInstance().Log(result);
    }

}
