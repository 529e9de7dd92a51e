/*
 * Checks the thread helpers. The cases cover sleeping and elapsed time, waiting on a latch or a
 * condition with and without a time limit, a breaker that ends a wait by throwing, waiting for a
 * model value to change, and listing, finding and dumping threads. startCountDownLater starts a
 * thread that releases a latch after a delay. Its name, latch-releaser, is what the dump test
 * searches for.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.enums.WaitingResultEnum;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadUtilsTest {
    private final ThreadUtils threadUtils = ThreadUtils.getInstance();

    private static Thread startCountDownLater(CountDownLatch latch, long delayMs) {
        Thread thread = new Thread(() -> {
            ThreadUtils.getInstance().safeSleep(delayMs);
            latch.countDown();
        }, "latch-releaser");
        thread.start();
        return thread;
    }

    @Test
    void sleepsAndWaitsOnLatches() throws Throwable {
        long start = System.currentTimeMillis();
        threadUtils.safeSleep(100);
        // After a 100 ms sleep at least 100 ms have passed, so a 50 ms limit counts as exceeded.
        assertTrue(threadUtils.determineDiffMs(start) >= 100);
        assertTrue(threadUtils.isNeedToBreak(start, 50));

        CountDownLatch latch = new CountDownLatch(1);
        startCountDownLater(latch, 100);
        threadUtils.awaitFtCicle(latch);
        assertEquals(0, latch.getCount());

        // A latch nobody releases ends the wait by time after 100 ms. A latch released after 100
        // ms ends it by the latch, well inside 5000 ms.
        assertEquals(WaitingResultEnum.MAX_TIME_FINISHED,
                threadUtils.awaitFtCicleAndMaxWaitTime(new CountDownLatch(1), 100));
        CountDownLatch released = new CountDownLatch(1);
        startCountDownLater(released, 100);
        assertEquals(WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT,
                threadUtils.awaitFtCicleAndMaxWaitTime(released, 5000));
    }

    @Test
    void breakerStopsTheWait() {
        // The breaker throws on its first check, so the wait must end with that exception instead
        // of running on. The other two methods do nothing.
        ThreadSleepBreaker breaker = new ThreadSleepBreaker() {
            public void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException {
                throw new HandledStopThreadException();
            }
            public long sleepForStandardInterval() { return 0; }
            public void sleepUsingPortions(long sleepTime) { }
        };
        assertThrows(HandledStopThreadException.class,
                () -> threadUtils.awaitFtCicleAndMaxWaitTimeFtCanBreak(new CountDownLatch(1), 5000, breaker));
    }

    @Test
    void waitsOnConditions() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The wait continues while the condition is true. Calls 1 and 2 return true and call 3
        // returns false, so exactly three calls are made and the result reports a normal end.
        assertEquals(WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT,
                threadUtils.awaitFtCicleAndMaxWaitTime(() -> calls.incrementAndGet() < 3, 5000));
        assertEquals(3, calls.get());
        // A condition that never turns false must end by running out of time.
        assertEquals(WaitingResultEnum.MAX_TIME_FINISHED,
                threadUtils.awaitFtCicleIntervalAndMaxWaitTime(() -> true, 20, 60));

        Model<Boolean> exited = new Model<>(false);
        new Thread(() -> {
            ThreadUtils.getInstance().safeSleep(100);
            exited.setObject(true);
        }).start();
        // The call returns only after the other thread has set the model, so it reads true
        // afterwards.
        threadUtils.waitWhenWillChangeValue(exited, 20);
        assertTrue(exited.getObject());
    }

    @Test
    void listsAndDumpsThreads() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = startCountDownLater(latch, 2000);
        try {
            List<Thread> threads = threadUtils.getAllThreadForApplication();
            assertTrue(threads.contains(thread));
            assertTrue(threads.contains(Thread.currentThread()));
            // The list must be sorted by strictly rising thread id.
            for (int i = 1; i < threads.size(); i++) {
                assertTrue(threads.get(i - 1).getId() < threads.get(i).getId());
            }
            assertSame(thread, threadUtils.findThreadById(threads, thread.getId()));
            // A null list finds nothing and gives null.
            assertNull(threadUtils.findThreadById(null, thread.getId()));
            // The dump writes thread names in double quotes, which is why the search text includes
            // them.
            assertTrue(threadUtils.generateThreadDumpAsSafe().toString().contains("\"latch-releaser\""));
        } finally {
            thread.interrupt();
        }
    }
}
