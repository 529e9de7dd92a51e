/*
 * Drives a SimpleQueueProvider worker through start, event handling, stop and restart. Events
 * added while it runs execute in order on one worker thread, whose name is the provider's key
 * followed by an underscore suffix. Events added after stopThread wait until the thread is started
 * again.
 */
package com.fm.libcore4all.utils.asynctask;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@Timeout(60)
class SimpleQueueProviderTest {

    /**
     * Supplies TestCaller's shared logger as the provider's logger.
     */
    static class QueueWorker extends SimpleQueueProvider {
        @Override
        public IAppLogger getAppLogger() {
            return TestCaller.LOGGER;
        }
    }

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    @Test
    void startedWorkerRunsEventsInOrderAndStops() throws Throwable {
        QueueWorker worker = new QueueWorker();
        assertTrue(worker.isThreadNeedToStart());
        worker.startThread();
        assertFalse(worker.isThreadNeedToStart());

        List<Integer> ran = new CopyOnWriteArrayList<>();
        List<String> threads = new CopyOnWriteArrayList<>();
        CountDownLatch all = new CountDownLatch(5);
        for (int i = 1; i <= 5; i++) {
            int number = i;
            assertTrue(worker.addEvent(() -> {
                ran.add(number);
                threads.add(Thread.currentThread().getName());
                all.countDown();
            }) > 0);
        }
        // A null event is refused with 0, while each real event above returned a positive value.
        assertEquals(0, worker.addEvent(null));
        assertTrue(all.await(10, TimeUnit.SECONDS));
        assertEquals("[1, 2, 3, 4, 5]", ran.toString());
        assertTrue(threads.get(0).startsWith(SimpleQueueProvider.KEY_ANALIZE_PROVIDER_THREAD_NAME + "_"));
        assertEquals(worker.getFullThreadName(), threads.get(0));

        worker.stopThread();
        assertTrue(worker.isThreadNeedToStart());
        Thread.sleep(300);
        CountDownLatch afterStop = new CountDownLatch(1);
        worker.addEvent(afterStop::countDown);
        // The event added after stopping does not run within 500 ms, yet it runs once startThread
        // is called again, so pending events survive a stop.
        assertFalse(afterStop.await(500, TimeUnit.MILLISECONDS));

        worker.startThread();
        assertTrue(afterStop.await(10, TimeUnit.SECONDS));
        // After reset the worker needs a fresh start, as it did before the first startThread.
        worker.reset();
        assertTrue(worker.isThreadNeedToStart());
    }
}
