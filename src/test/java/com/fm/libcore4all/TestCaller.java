/*
 * Sets up the library's global hooks for tests. init registers a platform object that reports
 * Linux and treats only the thread named VISUAL_THREAD_NAME as visual, plus a single-thread
 * scheduler and the shared recording logger for the async helpers. Tests call init before use, and
 * runOnVisualThread runs code where the visual-thread checks pass. The publish methods do nothing,
 * so work posted to the main thread is dropped.
 */
package com.fm.libcore4all;

import com.fm.libcore4all.core.IAppLoggerEmpty;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.core.interfaces.VisualUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.libcore4all.utils.asynctask.RxUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays the library's caller: hands in a VisualUtils whose visual thread is the one named
 * VISUAL_THREAD_NAME, a UI scheduler and a logger that records what it is given.
 */
public class TestCaller {
    public static final String VISUAL_THREAD_NAME = "test-visual-thread";
    /**
     * Shared by every test that calls init; tests wanting clean counts build their own
     * RecordingLogger.
     */
    public static final RecordingLogger LOGGER = new RecordingLogger();

    public static class RecordingLogger extends IAppLoggerEmpty {
        /**
         * Copy-on-write lists let messages logged from background threads be added and read
         * without extra locking.
         */
        public final List<String> infos = new CopyOnWriteArrayList<>();
        public final List<Throwable> errors = new CopyOnWriteArrayList<>();

        @Override
        public void logError(String tag, String msg, Throwable tr) {
            // Error calls without a throwable are not recorded, so errors counts only logged
            // exceptions.
            if (tr != null) {
                errors.add(tr);
            }
        }

        @Override
        public void info(String tag, String message) {
            infos.add(message);
        }
    }

    public static synchronized void init() {
        ThreadType.init(new VisualUtils() {
            public boolean isWindows() { return false; }
            public boolean isAndroid() { return false; }
            public boolean isLinux() { return true; }
            public long getVisualThreadIdForAndroidAsSafe() { return -1; }
            public boolean isFxApplicationThreadForWindowsAsSafe() {
                // The check compares thread names, so any thread given this name counts as visual,
                // which runOnVisualThread relies on.
                return VISUAL_THREAD_NAME.equals(Thread.currentThread().getName());
            }
            public void publishInMainThreadAsSafeWithWaiting(RunnableWithThrow runnable) { }
            public void publishInMainThreadAsSafeStrongLater(RunnableWithThrow runnable) { }
            public void publishInMainThreadAsSafe(RunnableWithThrow runnable) { }
            public void waitForIdleForFXThread() { }
        });
        AsyncRXTask.init(Schedulers.single(), LOGGER);
        RxUtils.init(LOGGER);
    }

    /**
     * Runs the action on a thread named as the visual one and returns what it threw, or null.
     */
    public static Throwable runOnVisualThread(RunnableWithThrow action) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (Throwable ex) {
                thrown.set(ex);
            }
        }, VISUAL_THREAD_NAME);
        thread.start();
        // join waits for the action to end, so the returned throwable and any side effects are
        // visible to the caller afterwards.
        thread.join();
        return thrown.get();
    }
}
