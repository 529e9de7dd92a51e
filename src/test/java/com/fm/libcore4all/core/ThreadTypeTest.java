/*
 * Checks how ThreadType classifies threads through the TestCaller hooks: the JUnit thread counts
 * as background, the thread named as visual counts as visual, and the check methods throw on the
 * wrong kind of thread or id.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.enums.ThreadTypeEnum;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicReference;

class ThreadTypeTest {

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    @Test
    void tellsAndChecksVisualAndBackgroundThreads() throws Exception {
        // The test thread's name differs from VISUAL_THREAD_NAME, so it must be classed as
        // background.
        assertEquals(ThreadTypeEnum.BACKGROUND, ThreadType.getCurrentThreadType());
        assertTrue(ThreadType.isBackgroundThread());
        assertFalse(ThreadType.isVsualThread());
        ThreadType.checkNoVisualThread();
        assertThrows(Exception.class, ThreadType::checkVisualThread);

        AtomicReference<ThreadTypeEnum> visualType = new AtomicReference<>();
        assertNull(TestCaller.runOnVisualThread(() -> {
            visualType.set(ThreadType.getCurrentThreadType());
            ThreadType.checkVisualThread();
        }));
        assertEquals(ThreadTypeEnum.VISUAL, visualType.get());
        assertTrue(visualType.get().isVisualThread());
        assertNotNull(TestCaller.runOnVisualThread(ThreadType::checkNoVisualThread));
    }

    @Test
    void checksThreadsById() throws Exception {
        long current = Thread.currentThread().getId();
        ThreadType.checkEnabledThread(current);
        // current + 1 serves as some id other than the running thread's.
        ThreadType.checkNoDisabledThread(current + 1);
        assertThrows(Exception.class, () -> ThreadType.checkNoDisabledThread(current));
        assertThrows(Exception.class, () -> ThreadType.checkEnabledThread(current + 1));
    }
}
