/*
 * Exercises AsyncRXTask with SquareTask, a subclass that squares its input in the background and
 * records which thread each callback ran on. Latches let a test hold the background step after it
 * reports progress and release it when the test chooses, so a cancel can land while the work is
 * still running. Other tests cover the static background helpers and RxUtils error handling, and
 * check failures through the shared TestCaller logger.
 */
package com.fm.libcore4all.utils.asynctask;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.enums.AsyncRXTaskStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Applies to each test method, so a latch awaited without a limit, such as done, fails the test
 * after 30 seconds instead of hanging the run.
 */
@Timeout(30)
class AsyncRXTaskTest {

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    /** Squares its input, reporting each step, and tells where its callbacks ran. */
    static class SquareTask extends AsyncRXTask<Integer, Integer, Integer> {
        /**
         * Written from scheduler threads and read by the test thread, hence a copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch mayFinish = new CountDownLatch(1);

        @Override
        protected Integer doInBackground(Integer... params) {
            started.countDown();
            publishProgress(1, 2);
            try {
                // Holds the result back until the test releases mayFinish, or for at most 10
                // seconds; an interrupt ends the step with a null result.
                mayFinish.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                return null;
            }
            return params[0] * params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            events.add("progress " + values[0] + "," + values[1] + " on " + uiThread());
        }

        @Override
        protected void onPostExecute(Integer result) {
            events.add("result " + result + " on " + uiThread());
            done.countDown();
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled on " + uiThread());
            done.countDown();
        }

        private static String uiThread() {
            // RxJava's single scheduler names its thread with this prefix, so "ui" marks callbacks
            // delivered there.
            return Thread.currentThread().getName().startsWith("RxSingleScheduler") ? "ui" : "other";
        }
    }

    @Test
    void resultAndProgressReachTheUiScheduler() throws Exception {
        SquareTask task = new SquareTask();
        assertEquals(AsyncRXTaskStatus.PENDING, task.getStatus());
        task.execute(7);
        task.mayFinish.countDown();
        task.done.await();

        assertEquals("[progress 1,2 on ui, result 49 on ui]", task.events.toString());
        assertTrue(task.isFinished());
        // A task runs only once: executing it again after it has finished throws.
        assertThrows(IllegalStateException.class, () -> task.execute(1));
    }

    @Test
    void cancelledTaskGetsOnCancelledInsteadOfResult() throws Exception {
        SquareTask task = new SquareTask();
        task.execute(3);
        // Waiting for started makes sure the cancel lands while doInBackground is blocked, not
        // before it began.
        task.started.await();
        assertTrue(task.cancel());
        task.mayFinish.countDown();
        task.done.await();

        // the progress may arrive before the cancel; the result never does
        assertEquals("cancelled on ui", task.events.get(task.events.size() - 1));
        assertFalse(task.events.toString().contains("result"));
        assertTrue(task.isCancelled());
    }

    @Test
    void runsActionsInBackground() throws Throwable {
        AtomicReference<String> ranOn = new AtomicReference<>();
        // The waiting variant returns only after the action has run, so ranOn is already set when
        // it is read.
        AsyncRXTask.doInBackgroundAsSafeWithWaiting(() -> ranOn.set(Thread.currentThread().getName()));
        assertTrue(ranOn.get().startsWith("AsyncRXTask #"));

        CountDownLatch ran = new CountDownLatch(1);
        AsyncRXTask.doInBackgroundAsSafe(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Counting earlier errors lets the test find its own entry even when other tests logged
        // first.
        int errorsBefore = TestCaller.LOGGER.errors.size();
        AsyncRXTask.doInBackgroundAsSafeWithWaiting(() -> { throw new Exception("logged"); });
        assertEquals("logged", TestCaller.LOGGER.errors.get(errorsBefore).getMessage());

        // From the visual thread, the waiting variant is expected to give runOnVisualThread a
        // non-null outcome, while the FromVisualThread variant gives null and has already run its
        // action when the call returns.
        assertNotNull(TestCaller.runOnVisualThread(() -> AsyncRXTask.doInBackgroundAsSafeWithWaiting(() -> { })));
        CountDownLatch fromVisual = new CountDownLatch(1);
        assertNull(TestCaller.runOnVisualThread(
                () -> AsyncRXTask.doInBackgroundAsSafeWithWaitingFromVisualThread(fromVisual::countDown)));
        assertEquals(0, fromVisual.getCount());
    }

    @Test
    void rxErrorsGoToTheLogger() throws Exception {
        int errorsBefore = TestCaller.LOGGER.errors.size();
        RxUtils.defaultErrorAction().accept(new IllegalStateException("rx failure"));
        assertEquals("rx failure", TestCaller.LOGGER.errors.get(errorsBefore).getMessage());
    }
}
