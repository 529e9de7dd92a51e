/*
 * Checks that RxHandlerCommon, built on RxJava's single scheduler, runs posted and delayed
 * runnables, and that removeCallbacks cancels pending ones: either a single runnable or, when
 * given null, all of them.
 */
package com.fm.libcore4all.utils.asynctask;

import static org.junit.jupiter.api.Assertions.*;

import io.reactivex.schedulers.Schedulers;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class RxHandlerCommonTest {

    @Test
    void postedRunnablesRunAndRemovedOnesDoNot() throws Exception {
        RxHandlerCommon handler = new RxHandlerCommon(Schedulers.single());
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch last = new CountDownLatch(1);
        Runnable removed = () -> ran.add("removed");

        assertTrue(handler.postDelayed(removed, 200));
        assertTrue(handler.post(() -> ran.add("now")));
        assertTrue(handler.postDelayed(() -> { ran.add("later"); last.countDown(); }, 400));
        // Removed before its 200 ms delay elapses, so only now and later run; later, at 400 ms, is
        // the last to run and releases the latch.
        handler.removeCallbacks(removed);

        assertTrue(last.await(5, TimeUnit.SECONDS));
        assertEquals("[now, later]", ran.toString());
    }

    @Test
    void removeWithNullDropsEveryPendingRunnable() throws Exception {
        RxHandlerCommon handler = new RxHandlerCommon(Schedulers.single());
        List<String> ran = new CopyOnWriteArrayList<>();
        handler.postDelayed(() -> ran.add("a"), 100);
        handler.postDelayed(() -> ran.add("b"), 150);
        handler.removeCallbacks(null);
        // Absence can't be awaited, so the test sleeps past the 150 ms delay before checking.
        Thread.sleep(400);
        assertTrue(ran.isEmpty());
    }
}
