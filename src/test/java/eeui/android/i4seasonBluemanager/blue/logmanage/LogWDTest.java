/*
 * Checks that LogWD entries always reach logcat and reach a file only while logging is on. File
 * settings go through BlueManager.setLogParameter and are reset after each test because they are
 * static. Each test gets a fresh temporary folder, so the log directory starts absent.
 */
package eeui.android.i4seasonBluemanager.blue.logmanage;

import static org.junit.Assert.*;

import eeui.android.i4seasonBluemanager.blue.bluemanager.BlueManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogWDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        BlueManager.getInstance().setLogParameter(0, null, null);
    }

    @Test
    public void everyEntryReachesLogcat() {
        LogWD.writeMsg(this, 2, "hello");
        // The throwable form is expected to log the message of the cause as well.
        LogWD.writeMsg(new IllegalStateException("boom", new IOException("root cause")));
        // The tag is the caller's simple class name.
        assertTrue(ShadowLog.getLogsForTag("LogWDTest").get(0).msg.contains("hello"));
        String trace = ShadowLog.getLogsForTag("LogWD").get(0).msg;
        assertTrue(trace.contains("boom") && trace.contains("root cause"));
    }

    @Test
    public void switchedOnAppendsTimeStampedEntriesToFile() throws Exception {
        BlueManager.getInstance().setLogParameter(1, tmp.getRoot().getPath(), "logs");
        LogWD.writeMsg(this, 1, "first");
        LogWD.writeMsg(this, 2, "second");
        File[] files = new File(tmp.getRoot(), "logs").listFiles();
        // Both entries fall on the same day, so they share one file.
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        // Timestamp first, then the class tag, then the message.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.* LogWDTest .*first"));
        assertTrue(lines.get(1).endsWith("second"));
    }

    @Test
    public void switchedOffWritesNothing() {
        BlueManager.getInstance().setLogParameter(0, tmp.getRoot().getPath(), "logs");
        LogWD.writeMsg(this, 2, "quiet");
        // With the switch at 0, not even the folder is created.
        assertFalse(new File(tmp.getRoot(), "logs").exists());
    }
}
