package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.interfaces.Handler;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Handler implementation based on RX timers.
 */
public class RxHandlerCommon implements Handler {

    /**
     * Delayed task executed by an RX timer on the visual thread scheduler.
     */
    private final class EventTask {

        ///////////////////////////////////////////////////////////////////////////
        // Render Fields
        ///////////////////////////////////////////////////////////////////////////

        /** Task to run */

        public Runnable getTask() {
            return mTask;
        }

        private Runnable mTask;

        /** Handler for dispose current TimerEvent */
        public Disposable getTimer() {
            return mTimer;
        }

        private Disposable mTimer;

        /** Delay */
        private long mDelay;

        /** Callback current events complete */
        private Consumer<EventTask> onComplete;

        /** Callback thrown errors from inner task */
        private BiConsumer<EventTask,Throwable> onError;

        ///////////////////////////////////////////////////////////////////////////
        // Constructor & Methods
        ///////////////////////////////////////////////////////////////////////////

        public EventTask(Runnable task, long delay, Consumer<EventTask> onComplete, BiConsumer<EventTask, Throwable> onError) {
            mTask = task;
            mDelay = delay;
            this.onComplete = onComplete;
            this.onError = onError;
        }

        /** Runs the task */
        private void run() {
            if (mTask != null) {
                mTask.run();
            }
        }

        public void start() {
            // The timer fires once on the computation scheduler, and run executes on
            // visualThreadScheduler. Completion and error both unbind the task; RxJava routes an
            // exception from run to onError, which logs it through RxUtils. mTimer is assigned
            // only after subscribe returns, so an early completion can see it null.
            mTimer = Observable.timer(mDelay, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(visualThreadScheduler)
                    .subscribe(aLong -> run(), anError -> onError.accept(this, anError), () -> onComplete.accept(this));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Render Fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Some thread scheduler for visual operations to join observable stream.
     */
    private Scheduler visualThreadScheduler;

    /**
     * Storage of events.
     * Access to it is synchronized on the list itself.
     */
    private volatile ArrayList<EventTask> events = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // Constructor & Methods
    ///////////////////////////////////////////////////////////////////////////

    public RxHandlerCommon(Scheduler visualThreadScheduler) {
        this.visualThreadScheduler = visualThreadScheduler;
    }

    @Override
    public boolean post(@NonNull Runnable r) {
        // Even a zero delay goes through the timer, so r never runs inline.
        postDelayed(r, 0);
        return true;
    }

    @Override
    public boolean postDelayed(@NonNull Runnable r, long delayMillis) {
        // Added to the list before start, so a fast-firing timer cannot unbind the task before it
        // is stored and leave it stuck in the list.
        EventTask et = new EventTask(r, delayMillis, ev -> unbindEvent(ev), (ev,ex)->{
            unbindEvent(ev);
            RxUtils.defaultErrorAction().accept(ex);
        });
        synchronized (events) {
            events.add(et);
        }
        et.start();
        return true;
    }

    @Override
    public void removeCallbacks(@Nullable Runnable r) {
        synchronized (events) {
            Iterator<EventTask> it = events.iterator();
            while (it.hasNext()) {
                EventTask et = it.next();
                // A null argument removes every pending task. Matching is by identity, and
                // disposing the timer stops a task that hasn't run yet.
                if (r == null || et.getTask() == r) {
                    if (et.getTimer() != null) {
                        et.getTimer().dispose();
                    }
                    it.remove();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Unbinds the event from the Timer and removes it from the array.
     */
    private void unbindEvent(EventTask et) {
        if (et != null) {
            if (et.getTimer() != null) {
                // Disposed outside the list lock. Removal relies on EventTask identity, since
                // EventTask doesn't override equals.
                et.getTimer().dispose();
            }
            synchronized (events) {
                events.remove(et);
            }
        }
    }
}
