/*
 * Runs work off the caller's thread through one shared, lazily created thread pool and delivers
 * progress and results back on a UI scheduler that the caller supplies. init must run before any
 * task is constructed, because the constructor checks the static scheduler and pool. A task moves
 * from PENDING to RUNNING to FINISHED. execute chains onPreExecute on the caller, doInBackground
 * on the pool, then onPostExecute or onCancelled on the UI scheduler. The static helpers wrap a
 * RunnableWithThrow in an anonymous task, optionally wait for it with a latch, and log failures
 * instead of propagating them.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.AsyncRXTaskStatus;
import com.fm.libcore4all.core.enums.ThreadTypeEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncRXTask<Params, Progress, Result> {
    private static final String TAG = AsyncRXTask.class.getSimpleName();

    /**
     * Used both as core and maximum pool size and as the work-queue capacity, so at most 60 tasks
     * run and 60 more wait.
     */
    private static final int MAXIMUM_THREAD_POOL_SIZE = 60;
    /**
     * Upper bound, in milliseconds, that a visual-thread caller of
     * doInBackgroundAsSafeWithWaitingFromVisualThread blocks for.
     */
    private static final int MAX_WAITING_TIME_WHEN_CALL_FROM_VISUAL_THREAD_MS = 5000;
    private static final long STANDARD_INTERVAL_TO_SLEEP_MILLIS = 500L;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final String ASYNC_RX_TASK_NAME_BEGIN = "AsyncRXTask #";

    /**
     * Created once by init and then kept, so it is shared by every task; volatile lets other
     * threads see the value after init publishes it.
     */
    private static volatile ThreadPoolExecutor threadPoolExecutor;
    private static volatile Scheduler schedulerByThreadPoolExecutor;

    private static volatile Scheduler uiScheduler;
    private static volatile IAppLogger appLogger;

    private volatile AsyncRXTaskStatus mStatus;
    private final AtomicBoolean mCancelled;

    protected static void throwIfAcyncRxTaskIsNotInited() {
        // Requires both the UI scheduler and the pool; the logger is not checked here.
        if (!(uiScheduler != null && threadPoolExecutor != null))
            throw new RuntimeException("AsyncRXTask not initialized");
    }

    public static boolean isInited() {
        boolean result = false;

        // Reports true as soon as any one of the three static fields is set, unlike the
        // constructor check, which needs both the scheduler and the pool.
        if (uiScheduler != null || threadPoolExecutor != null || appLogger != null)
            result = true;

        return result;
    }

    /**
     * A repeated call replaces the UI scheduler and logger, but the null checks keep the first
     * pool and its scheduler.
     */
    public static void init(@NonNull Scheduler uiScheduler, IAppLogger appLogger) {
        AsyncRXTask.uiScheduler = uiScheduler;
        AsyncRXTask.appLogger = appLogger;

        if (threadPoolExecutor == null)
            threadPoolExecutor = makeThreadPoolExecutor(MAXIMUM_THREAD_POOL_SIZE);

        if (schedulerByThreadPoolExecutor == null)
            schedulerByThreadPoolExecutor = Schedulers.from(threadPoolExecutor);
    }

    public static ThreadPoolExecutor makeThreadPoolExecutor(int maximumThreadPoolSize) {
        // The bounded queue caps waiting work; once it and all threads are full, the executor's
        // default policy rejects new tasks with RejectedExecutionException, which isThreadOverflow
        // looks for.
        final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(maximumThreadPoolSize);
        ThreadFactory threadFactory = createThreadFactory();
        ThreadPoolExecutor threadPoolExecutor = createThreadPoolExecutor(maximumThreadPoolSize, maximumThreadPoolSize,
                KEEP_ALIVE_SECONDS, poolWorkQueue, threadFactory);

        return threadPoolExecutor;
    }

    private static ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            // Starts at 1 and is shared by all threads of one factory, so threads are named
            // "AsyncRXTask #1", "AsyncRXTask #2" and so on.
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, ASYNC_RX_TASK_NAME_BEGIN + mCount.getAndIncrement());
            }
        };
    }

    public static ThreadPoolExecutor createThreadPoolExecutor(int corePoolSize, int maximumPoolSize, int keepAliveSeconds,
                                                        BlockingQueue<Runnable> poolWorkQueue, ThreadFactory threadFactory) {
        // With core size equal to maximum size, as makeThreadPoolExecutor passes them, the
        // keep-alive time does not apply, since core threads are not allowed to time out.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveSeconds, TimeUnit.SECONDS, poolWorkQueue,
                threadFactory);
        // Core threads never time out
        threadPoolExecutor.allowCoreThreadTimeOut(false);

        return threadPoolExecutor;
    }

    public AsyncRXTask() {
        mStatus = AsyncRXTaskStatus.PENDING;
        mCancelled = new AtomicBoolean();
        // Runs after the fields are set, so constructing a task before init throws a
        // RuntimeException.
        throwIfAcyncRxTaskIsNotInited();
    }

    protected abstract Result doInBackground(Params... params);

    protected Result doInBackgroundWithStates (Params... params) {
        Result result = null;

        try {
            // Marks the task RUNNING even on the light path, which skips checkMStatus.
            mStatus = AsyncRXTaskStatus.RUNNING;
            result = doInBackground(params);
        } finally {
            //TODO: обеспечить возврат ошибки
            mStatus = AsyncRXTaskStatus.FINISHED;
        }

        return result;
    }

    private final ResultWrapper doInternalBackground (Params... params) {
        Result result = doInBackgroundWithStates(params);
        // The wrapper carries the result as a non-null item through the Observable chain, even
        // when doInBackground returns null.
        ResultWrapper resultWrapper = new ResultWrapper(result);

        return resultWrapper;
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * The default ignores the result and calls the no-argument variant, so subclasses can override
     * either one.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel() {
        // The flag is only read later: it does not interrupt doInBackground, but it makes pending
        // progress updates be dropped and routes the result to onCancelled instead of
        // onPostExecute.
        mCancelled.set(true);
        return mCancelled.get();
    }

    public AsyncRXTaskStatus getStatus() {
        return mStatus;
    }

    public boolean isFinished() {
        boolean result = false;

        if (mStatus == AsyncRXTaskStatus.FINISHED)
            result = true;

        return result;
    }

    private final class ResultWrapper {
        final Result result;

        private ResultWrapper(Result result) {
            this.result = result;
        }
    }

    /**
     * Runs on the UI scheduler; the cancel check happens at delivery time, so an update queued
     * before cancel is still dropped.
     */
    private Consumer<Progress[]> progressAction = new Consumer<Progress[]>() {
        @Override
        public void accept(Progress... progress) {
            if (!isCancelled())
                onProgressUpdate(progress);
        }
    };

    protected final void publishProgress(Progress... value) {
        // just emits the whole varargs array as one item, so each publishProgress call produces
        // exactly one onProgressUpdate call.
        Observable.just(value)
                .observeOn(uiScheduler)
                .subscribe(progressAction,
                        RxUtils.defaultErrorAction());
    }

    protected void checkMStatus() {
        // Only PENDING passes, so an instance can be executed once; a second execute throws
        // IllegalStateException whether the first is still running or done.
        switch (mStatus) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task has already been executed");
            case PENDING:
                break;
        }
    }

    //TODO: Распилить executeOnScheduler на несколько отдельных методов
    public final AsyncRXTask<Params, Progress, Result> executeOnScheduler (final Scheduler scheduler, final Params... params) {
        checkMStatus();
        // Set before scheduling, so a concurrent second execute on the same instance fails in
        // checkMStatus.
        mStatus = AsyncRXTaskStatus.RUNNING;
        // Runs synchronously on the calling thread, before any background work is scheduled.
        onPreExecute();

        Observable
                .just(0)
                .subscribeOn(scheduler)
                .map(v -> {
                    return AsyncRXTask.this.doInternalBackground(params);
                })
                .observeOn(uiScheduler)
                .subscribe(resultWrapper -> {
                    try {
                        // Cancellation is read only after the background work ends, so a task
                        // cancelled mid-run still completes doInBackground.
                        if (AsyncRXTask.this.isCancelled()) {
                            onCancelled(resultWrapper.result);
                        } else {
                            onPostExecute(resultWrapper.result);
                        }
                    } finally {
                        mStatus = AsyncRXTaskStatus.FINISHED;
                    }
                }, throwable -> {
                    // Marks the task finished, then wraps the error in a RuntimeException and
                    // throws it from the error consumer.
                    mStatus = AsyncRXTaskStatus.FINISHED;
                    throw new RuntimeException(throwable);
                });

        return this;
    }

    /**
     * Runs only doInBackground with status updates, with no onPreExecute, no status check, no
     * result delivery on the UI scheduler and no error consumer.
     */
    protected final void executeOnSchedulerLight(final Scheduler scheduler, final Params... params) {
        Observable
                .just(0)
                .subscribeOn(scheduler)
                .subscribe(v -> {
                    doInBackgroundWithStates(params);
                });
    }

    public final AsyncRXTask<Params, Progress, Result> execute(final Params... params) {
        return executeOnScheduler(schedulerByThreadPoolExecutor,
                params);
    }

    public final void executeLight(final Params... params) {
        executeOnSchedulerLight(schedulerByThreadPoolExecutor,
                params);
    }

    /**
     * A null runnable is silently skipped.
     */
    protected static void executeRunnableWithThrow(RunnableWithThrow runnableWithThrow) throws Throwable {
        if (runnableWithThrow != null) {
            runnableWithThrow.run();
        }
    }

    protected static void executeRunnableWithThrowAsSafe(RunnableWithThrow runnableWithThrow) {
        try {
            executeRunnableWithThrow(runnableWithThrow);
        } catch (Throwable ex) {
            // Any failure, including an Error, is logged with an empty message and not rethrown.
            appLogger.logError(TAG, "", ex);
        }
    }

    //FT_TODO: вынести остальные методы в util класс
    public static void doInBackgroundHardAsSafe(RunnableWithThrow runnableWithThrow) {
        // Already on a background thread the runnable runs inline, avoiding a pool slot; otherwise
        // it is handed to the pool.
        if (ThreadType.getCurrentThreadType() == ThreadTypeEnum.BACKGROUND) {
            executeRunnableWithThrowAsSafe(runnableWithThrow);
        } else {
            doInBackgroundAsSafe(runnableWithThrow);
        }
    }

    public static void doInBackgroundAsSafe(RunnableWithThrow runnableWithThrow) {
        AsyncRXTask asyncRXTask = new AsyncRXTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                executeRunnableWithThrowAsSafe(runnableWithThrow);
                return null;
            }
        };

        // The light path is used because the anonymous task has no result to deliver on the UI
        // scheduler.
        asyncRXTask.executeLight();
    }

    public static void doInBackgroundAsSafeWithWaiting(RunnableWithThrow runnableWithThrow) throws Throwable {
        ThreadType.checkNoVisualThread();
        CountDownLatch countDownLatch = new CountDownLatch(1);

        AsyncRXTask asyncRXTask = new AsyncRXTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    executeRunnableWithThrow(runnableWithThrow);
                } catch (Throwable ex) {
                    AsyncRXTask.appLogger.logError(TAG, "", ex);
                } finally {
                    // Counting down in finally releases the waiting caller even when the runnable
                    // throws.
                    countDownLatch.countDown();
                }

                return null;
            }
        };

        asyncRXTask.executeLight();
        // The caller blocks in ThreadUtils until the latch reaches zero; the runnable's exception
        // is logged, not rethrown.
        getThreadUtils().awaitFtCicle(countDownLatch);
    }

    public static void doInBackgroundAsSafeWithWaitingFromVisualThread(RunnableWithThrow runnableWithThrow) throws Throwable {
        ThreadType.checkVisualThread();
        // Start and end markers go through logError so that the visual-thread blocking is recorded
        // with its duration.
        appLogger.logError(TAG, "doInBackgroundAsSafeWithWaitingFromVisualThread: start", null);
        long startTime = System.currentTimeMillis();
        CountDownLatch countDownLatch = new CountDownLatch(1);

        AsyncRXTask asyncRXTask = new AsyncRXTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    executeRunnableWithThrow(runnableWithThrow);
                } catch (Throwable ex) {
                    AsyncRXTask.appLogger.logError(TAG, "", ex);
                } finally {
                    countDownLatch.countDown();
                }

                return null;
            }
        };

        asyncRXTask.executeLight();

        // Unlike doInBackgroundAsSafeWithWaiting, the wait is bounded by 5000 ms, so the visual
        // thread can resume before the runnable ends.
        getThreadUtils().awaitFtCicleAndMaxWaitTime(countDownLatch, MAX_WAITING_TIME_WHEN_CALL_FROM_VISUAL_THREAD_MS);
        long endTime = System.currentTimeMillis();
        // Elapsed wall time, for example 120 ms when the runnable ends quickly, or about 5000 ms
        // when the wait bound is reached.
        long diffMs = endTime - startTime;
        String message = "doInBackgroundAsSafeWithWaitingFromVisualThread: end"
                + String.format( "\n execTime = %s ms", diffMs)
                ;
        appLogger.logError(TAG, message, null);
    }

    public static void executeAndDieMySelf(RunnableWithThrow runnableWithThrow) {
        // Uses a fresh single-thread executor outside the shared pool, so this work is not limited
        // by the 60-slot bound.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
            executeRunnableWithThrowAsSafe(runnableWithThrow);
        });

        // shutdown lets the already submitted runnable finish and then lets the executor's thread
        // end, without blocking the caller.
        executorService.shutdown();
    }

    public static Observable<Object> getObservable() {
        // Emits a single placeholder item on the shared pool so callers can chain their own
        // operators onto a background thread.
        return Observable.just(new Object())
                .subscribeOn(schedulerByThreadPoolExecutor);
    }

    public static boolean isThreadOverflow(Throwable throwable) {
        boolean result = false;

        if (threadPoolExecutor != null) {
            int activeCount = threadPoolExecutor.getActiveCount();
            int maxPoolSize = threadPoolExecutor.getMaximumPoolSize();
            long taskCount = threadPoolExecutor.getTaskCount();
            String message = String.format("activeCount = %s, " +
                            "maxPoolSize = %s, " +
                            "taskCount = %s",
                    activeCount, maxPoolSize, taskCount);
            // Prints the pool counters on every call, whatever the outcome.
            System.out.println(message);

            String error = getConvertUtils().convertThrowableToString(throwable);

            if (!StringUtils.isEmpty(error)) {
                String rejectedExecutionExceptionStr = "RejectedExecutionException";
                String threadPoolExecutorStr = "ThreadPoolExecutor";

                if (error.contains(rejectedExecutionExceptionStr)
                        && error.contains(threadPoolExecutorStr)) {
                    // Example: 60 active of a 60 maximum with 121 tasks submitted counts as
                    // overflow if the error text names a RejectedExecutionException from a
                    // ThreadPoolExecutor; 59 active does not.
                    if (activeCount >= maxPoolSize && taskCount > maxPoolSize) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    private static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    public static void sleepStandardInterval() {
        // Sleeps for the standard 500 ms through ThreadUtils.
        getThreadUtils()
       .safeSleep(STANDARD_INTERVAL_TO_SLEEP_MILLIS);
    }
}
