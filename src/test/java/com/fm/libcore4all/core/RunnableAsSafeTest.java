/*
 * Checks that the safe runnable wrappers log instead of throwing, that the background-thread
 * helpers run an action and pass its parameter, and that these helpers refuse to run from the
 * visual thread, either logging or throwing depending on the variant.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicReference;

class RunnableAsSafeTest {

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    @Test
    void failingActionIsLoggedNotThrown() {
        TestCaller.RecordingLogger logger = new TestCaller.RecordingLogger();
        new RunnableAsSafe(logger, () -> { throw new Exception("first"); }).run();
        new RunnableAsSafeFtParam<String>(logger, param -> { throw new IllegalStateException(param); }).run("second");
        // Both errors land in the same logger in call order, so indexes 0 and 1 match the two
        // calls.
        assertEquals("first", logger.errors.get(0).getMessage());
        assertEquals("second", logger.errors.get(1).getMessage());
    }

    @Test
    void actionsRunWithParamInBackgroundThread() throws Throwable {
        AtomicReference<String> got = new AtomicReference<>();
        RunnableAsSafeFtParam.execAnyActionInBackThread(new RunnableAsSafeFtParam<String>(null, got::set), "value");
        // The value is read right after the call returns, so the helper must have finished the
        // action by then.
        assertEquals("value", got.get());
        RunnableWithParam.execAnyActionInBackThread(value -> got.set(value + "!"), "x");
        assertEquals("x!", got.get());
        RunnableAsSafe.execAnyActionInBackThread(new RunnableAsSafe(null, () -> got.set("plain")));
        assertEquals("plain", got.get());
    }

    @Test
    void backgroundOnlyActionsRefuseVisualThread() throws Exception {
        AtomicReference<String> got = new AtomicReference<>("untouched");
        TestCaller.RecordingLogger logger = new TestCaller.RecordingLogger();
        // From the visual thread the safe variant returns without throwing and logs one error, the
        // plain variant throws, and neither runs the action.
        assertNull(TestCaller.runOnVisualThread(() ->
                RunnableAsSafe.execAnyActionInBackThreadAsSafe(logger, new RunnableAsSafe(logger, () -> got.set("ran")))));
        assertNotNull(TestCaller.runOnVisualThread(() -> RunnableWithParam.execAnyActionInBackThread(got::set, "ran")));
        assertEquals("untouched", got.get());
        assertEquals(1, logger.errors.size());
    }
}
