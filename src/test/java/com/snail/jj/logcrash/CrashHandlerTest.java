/*
 * Checks that CrashHandler, once initialised, becomes the default uncaught-exception handler. It
 * appends a crash to the crash log file only while the user's record setting is on, and in both
 * cases hands the throwable to the handler that was the default before it. setUp installs a
 * recording lambda as that earlier default, and tearDown puts the real default back.
 */
package com.snail.jj.logcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.SpUserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** the crash log that CrashLogActivity shows, written while "record crash log" is on */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Every throwable CrashHandler passes on, in order; each test expects exactly one.
     */
    private final List<Throwable> chained = new ArrayList<>();
    /**
     * The process-wide default found before setUp, restored after each test.
     */
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before initialize, so CrashHandler finds this lambda as the previous default
        // and chains to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        CrashHandler.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The log is emptied first, so the contains checks see only this test's crash.
        FileUtils.deleteFileContent(Constants.Files.CRASH_LOG_FILE_PATH);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashIsAppendedToTheLogAndPassedOn() {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        IllegalStateException crash = new IllegalStateException("boom in test");

        // Called directly on the handler; nothing is actually thrown.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        String log = FileUtils.readTxTFile(Constants.Files.CRASH_LOG_FILE_PATH);
        assertTrue(log, log.contains("IllegalStateException: boom in test"));
        assertEquals(1, chained.size());
        assertSame(crash, chained.get(0));
    }

    @Test
    public void nothingIsWrittenWhenRecordingIsOff() {
        // the setting lives in the logged-in user's preferences
        AccountUtils.saveAccountName("u_crash_test");
        // The account name is saved before init, so the preferences opened belong to that user.
        SpUserUtils.getInstance().init(RuntimeEnvironment.getApplication());
        SpUserUtils.getInstance().put(Constants.Keys.KEY_RECORD_CRASHLOG, false, true);
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new RuntimeException("quiet"));
            assertFalse(FileUtils.readTxTFile(Constants.Files.CRASH_LOG_FILE_PATH).contains("quiet"));
            // Even with recording off, the crash still reaches the previous handler exactly once.
            assertEquals(1, chained.size());
        } finally {
            // Turned back on in finally, so a failed assertion does not leave recording off.
            SpUserUtils.getInstance().put(Constants.Keys.KEY_RECORD_CRASHLOG, true, true);
        }
    }
}
