/*
 * Checks that disposeAnyPane disposes a pane and returns null on an ordinary thread, and that it
 * accepts null. On the visual thread it must not dispose.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.interfaces.IDisposable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

class DisposeUtilsTest {

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    @Test
    void disposesOnlyOffTheVisualThread() throws Throwable {
        AtomicInteger disposed = new AtomicInteger();
        // The lambda counts dispose calls, so the counter shows exactly how often disposal ran.
        IDisposable pane = disposed::incrementAndGet;

        assertNull(DisposeUtils.getInstance().disposeAnyPane(pane));
        assertEquals(1, disposed.get());
        assertNull(DisposeUtils.getInstance().disposeAnyPane(null));

        // On the visual thread a non-null result comes back and the counter stays at 1, so no
        // second disposal took place.
        assertNotNull(TestCaller.runOnVisualThread(() -> DisposeUtils.getInstance().disposeAnyPane(pane)));
        assertEquals(1, disposed.get());
    }
}
