/*
 * Checks facts the library reads from the running JVM and OS. The assertions assume a Linux host,
 * so readsSystemOnLinux and the java path check fail on other systems.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Paths;

class JavaSystemPropsTest {
    private final JavaSystemProps props = JavaSystemProps.getInstance();

    @Test
    void pathToJavaBinaryIsTheExecutable() throws Throwable {
        String path = props.getFullPathToBinJava(false, TestCaller.LOGGER);
        // The expected path is java.home followed by bin/java with no file suffix, and the file
        // must be executable.
        assertEquals(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), path);
        assertTrue(new File(path).canExecute());
    }

    @Test
    void readsSystemOnLinux() {
        OSValidator osValidator = OSValidator.getInstance();
        assertTrue(osValidator.isUnix());
        assertTrue(osValidator.isMacOrUnixAndNotAndroid());
        // None of the Windows, Mac or Android checks may be true on this host, and there is no
        // Windows program data path.
        assertFalse(osValidator.isWindows() || osValidator.isMac() || osValidator.isAndroid());
        assertFalse(osValidator.isWin32() || osValidator.isWin64());
        assertNull(props.getProgramDataPathForWin());
        // Exactly one of the 32-bit and 64-bit checks must be true.
        assertNotEquals(props.isJvmX32(), props.isJvmX64());
    }

    @Test
    void testFlagIsSetAndCleared() {
        try {
            props.setEnvironmentForTests(true);
            assertTrue(props.isTestEnvironment());
            props.setEnvironmentForTests(false);
            assertFalse(props.isTestEnvironment());
        } finally {
            // Clearing app_test_flag in finally keeps the flag from leaking into other tests, even
            // if an assertion fails.
            System.clearProperty("app_test_flag");
        }
    }
}
