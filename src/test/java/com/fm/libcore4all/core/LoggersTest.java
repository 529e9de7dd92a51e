/*
 * Captures standard output to check what AppLoggerSystemOut prints for info, error and crash
 * calls, and checks that both loggers return a last-error info object with empty defaults.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class LoggersTest {

    @Test
    void systemOutLoggerWritesMessagesAndErrorsToStandardOutput() {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The finally block restores the original stream even if a logger call throws, so later
        // tests still print normally.
        System.setOut(new PrintStream(captured, true));
        try {
            AppLoggerSystemOut logger = new AppLoggerSystemOut();
            logger.info("TAG", "hello");
            logger.logError("TAG", "failed", new IllegalStateException("broken"));
            logger.addErrorToCrashLog("crashed", null);
        } finally {
            System.setOut(original);
        }
        String out = captured.toString();
        assertTrue(out.contains("System.out_DEBUG_LOGGER: TAG: hello"));
        // The message is expected on its own line, followed by the exception's class and message.
        assertTrue(out.contains("failed\njava.lang.IllegalStateException: broken"));
        assertTrue(out.contains("System.out_CRASH_LOGGER: \ncrashed"));
    }

    @Test
    void bothLoggersGiveLastErrorInfo() {
        LastErrorInLoggerInfo info = new AppLoggerSystemOut().getLastErrorInLoggerInfo();
        assertNotNull(info);
        assertEquals("", info.getLastError());
        assertEquals(0L, new IAppLoggerEmpty().getLastErrorInLoggerInfo().getLastErrorTime());
        assertFalse(new IAppLoggerEmpty().existsRealLogFilesInFS());
    }
}
