/*
 * Runs queued Runnable events on a background worker thread in the order they were added. addEvent
 * appends to the shared list under a lock and wakes the worker's monitor. The worker loop calls
 * doWork, which polls and runs events one at a time until the list is empty or cancellation is
 * requested. It then sleeps on the monitor for determineTimeWaitingMs before the next pass. A
 * HandledStopThreadException counts down the interrupt waiter and makes the loop sleep for the
 * stop interval.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;

import java.util.ArrayList;

public abstract class SimpleQueueProvider extends BaseSwingWorkerProvider {

    private static final String TAG = SimpleQueueProvider.class.getName();

    public static final String KEY_ANALIZE_PROVIDER_THREAD_NAME = "SimpleQueueProvider";

    private static final long TIME_WAITING_MILLIS = 2000;

    /**
     * The Model object itself is the lock: addEvent and poll both synchronize on it before
     * touching the list.
     */
    private volatile Model<ArrayList<Runnable>> eventQueue = new Model<ArrayList<Runnable>>(new ArrayList<Runnable>());

    public void reset() throws Throwable {
        ThreadType.checkNoVisualThread();

        stopThread();
    }

    @Override
    public String getCurrThreadNameBeginPart() {
        return KEY_ANALIZE_PROVIDER_THREAD_NAME;
    }

    @Override
    protected void swingWorkerProc() {
        boolean exit = false;

        // Counted down once on entry, before the first pass, to signal that the worker has
        // started.
        allThreadsThrustStarted.getObject().countDown(); // thread trust started

        while (!exit) {
            long timeWaiting = TIME_WAITING_MILLIS;

            try {
                // Cancellation is checked before each pass; once it is true the loop ends without
                // running more events.
                exit = needToCancelSwingWorker(swingWorker);
                if (!exit) {
                    throwHandledStopThreadExceptionIfNecessary();

                    doWork();

                    throwHandledStopThreadExceptionIfNecessary();

                    timeWaiting = determineTimeWaitingMs();

                    // addEvent calls wakeUpSwingWorkerMonitor after enqueuing, so a new event is
                    // meant to be picked up without waiting the whole interval.
                    this.sleepMonitor(swingWorkerMonitor, timeWaiting);
                }
            } catch (HandledStopThreadException ex1) {
                waiterUntilInterrupted.getObject().countDown(); // thread interrupted

                this.getAppLogger().info(TAG, "swingWorkerProc: HandledStopThreadException ex1");

                // HANDLE_THREAD_STOP_INTERVAL is five minutes, so a stopped worker waits that long
                // per loop instead of spinning.
                timeWaiting = HANDLE_THREAD_STOP_INTERVAL;

                this.sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, timeWaiting);
            } catch (Throwable ex) {
                this.processErrorAndsleepAfterThrowInMainProcedures(ex, SLEEP_INTERVAL_WHEN_ERROR_IN_THREAD);
            }
        }
    }

    protected void doWork() throws Throwable {
        this.throwHandledStopThreadExceptionIfNecessary();

        boolean exit = false;
        Runnable event = null;

        // Each pass runs at most one event, and a null poll means the list is empty. For example,
        // three queued events give three runs, then a fourth poll returns null and ends the loop.
        do {
            event = poll(eventQueue);

            this.throwHandledStopThreadExceptionIfNecessary();

            processNextEventWithNullCheck(event);

            this.throwHandledStopThreadExceptionIfNecessary();

            if (event == null || needToCancelSwingWorker(swingWorker)) {
                exit = true;
            }
        } while (!exit);
    }

    protected void processNextEventWithNullCheck(Runnable event) {
        if (event != null) {
            event.run();
        }
    }

    /**
     * Returns the list size just after the add, or 0 for a null event or a caught exception.
     * Adding to a list of two returns 3. The wake-up happens outside the lock.
     */
    public int addEvent(Runnable event) {
        int eventsCount = 0;
        try {
            if (event != null) {
                synchronized (eventQueue) {
                    eventQueue.getObject().add(event);
                    eventsCount = eventQueue.getObject().size();
                }

                this.wakeUpSwingWorkerMonitor();
            }
        } catch (Exception ex) {
            this.getAppLogger().logError(TAG, "", ex);
        }
        return eventsCount;
    }

    /**
     * Removing from index 0 makes the list first-in, first-out. Returns null when the list is
     * empty.
     */
    protected Runnable poll(Model<ArrayList<Runnable>> eventQueueLoc) throws Throwable {
        Runnable event = null;
        synchronized (eventQueueLoc) {
            ArrayList<Runnable> events = eventQueueLoc.getObject();
            if (!CollectionUtilsFm.isEmpty(events)) {
                int size1 = events.size();
				
                event = events.get(0);
				
                events.remove(0);
                int size2 = events.size();
				
				// the head element must really have been removed
				AnyValueCheckers.throwIfSizesIsEquals(size1, size2);
            }
        }
        return event;
    }

    protected Model<ArrayList<Runnable>> getEventQueue() {
        return eventQueue;
    }

    /**
     * Overridable pause between drains; the default is 2000 ms.
     */
    protected long determineTimeWaitingMs() {
        return TIME_WAITING_MILLIS;
    }

}
