/*
 * Runs real shell commands through the command helper and checks the result object. It covers
 * collected standard output and error, the exit code, a password fed on standard input, and how
 * lines on standard error are treated. The class-wide 60-second timeout ends the run if a command
 * is never stopped. The sh helper wraps each script in sh -c, so one string can hold several
 * commands.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.LinuxCmdResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.IOException;
import java.util.Arrays;

@Timeout(60)
class LinuxCommandHelperTest {

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    private static LinuxCmdResult sh(String script, String password) {
        return LinuxCommandHelper.executeLinuxCommandAsSafe(TestCaller.LOGGER,
                Arrays.asList("sh", "-c", script), password);
    }

    @Test
    void runsCommandAndCollectsOutput() {
        LinuxCmdResult result = sh("echo hello; echo world", null);
        assertTrue(result.isSuccessOfCmdExec());
        assertEquals("hello\nworld\n", result.getInputStreamOutputBuffer().toString());
        assertEquals("", result.getErrorStreamOutputBuffer().toString());
    }

    @Test
    void givesPasswordOnStandardInput() {
        // The password is written to the command's standard input, so read receives it as a line.
        LinuxCmdResult result = sh("read p; echo got $p", "secret");
        assertEquals(0, result.getExitCode());
        assertEquals("got secret\n", result.getInputStreamOutputBuffer().toString());
    }

    @Test
    void commandReadingInputWithoutPasswordSeesItsEnd() {
        // Without a password the command sees the end of input instead of blocking. read leaves $p
        // empty, and the echo still runs and exits with 0.
        LinuxCmdResult result = sh("read p; echo got [$p]", null);
        assertEquals(0, result.getExitCode());
        assertEquals("got []\n", result.getInputStreamOutputBuffer().toString());
    }

    @Test
    void exitCodeOfFailingCommandIsKept() {
        LinuxCmdResult result = sh("exit 3", null);
        assertEquals(3, result.getExitCode());
        assertFalse(result.isSuccessOfCmdExec());
    }

    @Test
    void warningOnErrorOutputDoesNotStopTheCommand() {
        // A Warning line on standard error is only recorded. The command keeps running past the
        // 0.3 s pause and prints done.
        LinuxCmdResult result = sh("echo 'Warning: slow' >&2; sleep 0.3; echo done", null);
        assertEquals(0, result.getExitCode());
        assertEquals("done\n", result.getInputStreamOutputBuffer().toString());
        assertEquals("Warning: slow\n", result.getErrorStreamOutputBuffer().toString());
    }

    @Test
    void errorLineOnErrorOutputStopsTheCommand() {
        long start = System.currentTimeMillis();
        // exec makes sleep replace the shell, so stopping the process ends sleep itself. A
        // non-warning line on standard error must stop it well before the 30 s sleep ends, within
        // 20 s, with a non-zero exit code.
        LinuxCmdResult result = sh("echo boom >&2; exec sleep 30", null);
        assertTrue(System.currentTimeMillis() - start < 20_000);
        assertNotEquals(0, result.getExitCode());
        assertEquals("boom\n", result.getErrorStreamOutputBuffer().toString());
    }

    @Test
    void commandThatCannotStartOrIsNotWaitedForGivesNoSuccess() throws Exception {
        TestCaller.RecordingLogger logger = new TestCaller.RecordingLogger();
        LinuxCmdResult result = LinuxCommandHelper.executeLinuxCommandAsSafe(logger,
                Arrays.asList("/no/such/command"), null);
        // A command that cannot start gives exit code -99, and the IOException is logged as the
        // first error.
        assertEquals(-99, result.getExitCode());
        assertTrue(logger.errors.get(0) instanceof IOException);

        // Setting the interrupt flag beforehand makes the wait for sleep fail. The result is -99
        // with an InterruptedException logged. The flag is still set afterwards, and
        // Thread.interrupted both checks and clears it so later tests are unaffected.
        Thread.currentThread().interrupt();
        result = new LinuxCommandHelper(logger, Arrays.asList("sleep", "1")).executeCommand();
        assertTrue(Thread.interrupted());
        assertEquals(-99, result.getExitCode());
        assertTrue(logger.errors.get(1) instanceof InterruptedException);
        // A null command list is rejected by the constructor with NullPointerException.
        assertThrows(NullPointerException.class, () -> new LinuxCommandHelper(TestCaller.LOGGER, null));
    }
}
