package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.core.interfaces.ThreadSleepBreaker;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p> Вспомогательный класс AsyncRXTask.class для создания потоков выполнения.
 * <p> Класс потока выполнения создается неявно от AsyncRXTask.class.
 */
public abstract class BaseSwingWorkerProvider extends BaseThreadProvider {

    //************** Вспомогательные данные для ошибок.
    private static final String TAG = BaseSwingWorkerProvider.class.getName();

	/* ===============================================================
	 * ======== Fields ===============================================
	 * ===============================================================*/

    //**************** Данные по интервалам сна потоков.

    /**
     * <p> Стандартное время безопасного сна основной процедуры в потоке,
     * когда не включен более медленный потом.
     */
    public static final long STANDARD_SLEEP_INTERVAL = 500;

    /**
     * <p> Стандартное время безопасного сна основной процедуры в потоке,
     * когда включен более медленный потом.
     */
    public static final long STANDARD_SLEEP_INTERVAL_FOR_SLOW_MACHINES = 1500;

    /**
     * Интервал обработки останова потока (5 минут).
     */
    public static final int HANDLE_THREAD_STOP_INTERVAL = 300000;

    /**
     * <p> Время сна, для основных процедур выполнения при
     * каких-то нештатных ошибочных ситуациях.
     */
    public static final int SLEEP_INTERVAL_WHEN_ERROR_IN_THREAD = 5000;

    //*************** Обслуживание interruptThread
    protected volatile Model<Boolean> interruptThread =
            new Model<Boolean>(false);
    /**
     * Initialised while the base constructor runs, before any subclass field initialisers, so an
     * override of createProcForInterrupt must not read subclass fields.
     */
    protected RunnableWithThrow procForInterrupt =
            this.createProcForInterrupt();

//************************* Реализация потока на основе swingWorker

    //**************************** Локи останова и запуска потока.

    /**
     * <p> Лок для небезопасного останова текущего потока и
     * запуска нового потока.
     */
    protected volatile ReentrantLock stopThreadReentrantLock =
            new ReentrantLock();

    /**
     * <p> Лок для небезопасного запуска нового потока.
     */
    protected volatile ReentrantLock startThreadReentrantLock =
            new ReentrantLock();

    /**
     * Предыдущий поток станет запущенным спустя какое-то время
     * после его остановки методом
     * BaseSwingWorkerProvider.stopThread(),
     * но сам метод stopThread() может заканчиваться
     * намного раньше, чем станет работать следующий поток.
     * Данный объект нужен, чтобы следующий поток
     * знал, что он может запускаться
     * только после полного запуска процедуры
     * swingWorkerProc() для предыдущего объекта.
     */
    protected volatile Model<CountDownLatch>
            allThreadsThrustStarted =
            new Model<>(new CountDownLatch(0));

    //************** Данные для нового типа потока SwingWorker.
    protected volatile Model<Object> swingWorkerMonitor =
            new Model<Object>(new Object());
    /**
     * Holds an open count-0 latch until execInterruptThread replaces it with a count-1 latch for a
     * running task; execInterruptThread then loops until that latch reaches zero.
     */
    protected volatile Model<CountDownLatch> waiterUntilInterrupted =
            new Model<CountDownLatch>(new CountDownLatch(0));
    /**
     * Null until the first swingWorkerStart; every helper that reads the task treats a null value
     * as "no task running".
     */
    protected volatile Model<AsyncRXTask> swingWorker =
            new Model<AsyncRXTask>(null);

    //** Имя потока и его id (при одном и том же имени id меняется).
    protected volatile Model<String> threadNameModel = new Model<String>(null);
    /**
     * Non-null only while doInBackground runs from its first step to its last.
     */
    protected volatile Model<Long> threadIdModel = new Model<Long>(null);

	/* ===============================================================
	 * ~ Конец Fields ================================================
	 * ===============================================================*/

	/* ===============================================================
	 * ======== Main Public Methods ==================================
	 * ===============================================================*/

    public abstract String getCurrThreadNameBeginPart();

    /* ===============================================================
	 * ======== SwingWorker Implementation ===========================
	 * ===============================================================*/

//************************* Реализация потока на основе swingWorker

    public void startThread() {
        // Order matters. stopThread sets interruptThread to true and waits for the old task, and
        // only after that is the flag cleared. Clearing it first would let the old task keep
        // running. Starting before clearing would make the new task throw
        // HandledStopThreadException at its first check. A second call from the thread already
        // holding startThreadReentrantLock is rejected by reentrantLockBeginLock and only logged.
        try {
            //### 1. Лок, для остановки текущего потока и запуска нового.
            this.reentrantLockBeginLock(this.startThreadReentrantLock);
            //### 2. Безопасной останов предыдущего потока.
            this.stopThread();
            //### 3. Выполняем разрешения запуска потоков,
            // ликвидируем прерывания.
            this.setEnableUploadAndCheckThreadsWork();
            //### 4. Запускаем новый поток.
            this.swingWorkerStart();

        } catch (Throwable ex) {
            //############## 5. Catch not processed exception.
            this.getAppLogger().logError(TAG, "", ex);
        } finally {
            //############## 6. Анлок.
            this.reentrantLockBeginUnLock(this.startThreadReentrantLock);
        }
    }

    /* ===============================================================
	 * ======== General Service Methods ==============================
	 * ===============================================================*/

    public void setEnableUploadAndCheckThreadsWork() {
        //**** 1. Установим разрешение на загрузку документов в потоке.
        //В т.ч., в случае, если прошлый поток был остановлен.
        this.interruptThread.setObject(false);

        // Clearing the flag is followed by a wake-up, so workers sleeping on swingWorkerMonitor
        // recheck it at once instead of after their timeout.
        String message =
        "setEnableUploadAndCheckThreadsWork: interruptThread = " +
        this.interruptThread.getObject();

        //**** 2. Пробуждаем в разных потоках методы,
        //которые засыпали во время предыдущего потока загрузки
        //и ожидания.
        this.wakeUpSwingWorkerMonitor();
    }

    /**
     * Returns without waiting; the task may still be running after this returns.
     */
    public void softStopThread() {
        //**** 1. Мягкая попытка останова свингворкера:
        //только отмена задачи, без ожидания её окончания.
        this.cancelSwingWorker(this.swingWorker);
    }

    public void stopThread() {
        // A new count-1 latch is installed before interrupting, so code reading
        // getAllThreadsThrustStarted after this point sees a pending latch rather than the open
        // count-0 one.
        try {
            //**** 1. Лок, для гарантии единственного исполнения.
            this.reentrantLockBeginLock(this.stopThreadReentrantLock);

            //**** 2. Иниализируем allThreadsThrustStarted
            //для передачи информации между потоками.
            //Чтобы следующий поток знал, что он может запускаться
            //только после полного запуска процедуры
            //swingWorkerProc() для предыдущего объекта.
            this.allThreadsThrustStarted.setObject(new CountDownLatch(1));

            //**** 3. Выполнение прерывания.
            this.execInterruptThreadsAsSafe();

            //********* 4. Ждём, пока swingWorker не закончится.
            boolean exit = false;
            // Each pass cancels, wakes sleepers and sleeps 500 ms, so a stop always takes at least
            // 500 ms. The loop ends only when the task is missing, finished or cancelled.
            while (exit == false) {
                //*** 1. Отмена swingWorker.
                this.cancelSwingWorker(this.swingWorker);

                //*** 2. Пробуждаем Monitor.
                this.wakeUpSwingWorkerMonitor();

                //********************* Сон.
                this.sleepForStandardInterval();

                //****************************
                //Проверка, закончился ли thread.
                if (this.isSwingWorkerNeedToStart(this.swingWorker)) {
                    //### 3.1. Закончили.
                    exit = true;
                }
            }

        } catch (Throwable ex) {
            this.getAppLogger().logError(TAG, "", ex);
        } finally {
            //##### 5. Анлок.
            this.reentrantLockBeginUnLock(this.stopThreadReentrantLock);
        }
    }

    public void wakeUpSwingWorkerMonitor() {
        this.wakeUpMonitor(this.swingWorkerMonitor);
    }

    /**
     * <p> Попытка остановки процессов, прячущаяся от исключений.
     */
    public void execInterruptThreadsAsSafe() {
        try {
            //**** 1. Остановка всех потоков исключительными ситуациями.
            this.execInterruptThread();

        } catch (Throwable ex) {
            this.getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * <p> Выставляет признак прерывания и ждёт, пока поток его обработает.
     */
    public void execInterruptThread() throws Throwable {
        //**** 1. Уведомление разных потоков об остановке процессов.
        this.interruptThread.setObject(true);
        // If the task is running, a fresh count-1 latch is installed and the loop below polls
        // every 500 ms until that latch reaches zero, waking the monitor each time. If no task is
        // running, the current latch is kept. Its count is zero unless an earlier count-1 latch
        // was left there.
        String message =
        "execInterruptAllThreads: interruptThread = " +
        this.interruptThread.getObject();

        //*** 2. Условие, что thread начал работать.
        if (this.isSwingWorkerNeedToStart(this.swingWorker) == false) {
            //### 2.1. Поток работает: ждём подтверждения прерывания.
            this.waiterUntilInterrupted.setObject(new CountDownLatch(1));
        }
        //*** 3. По любому убеждаемся, что thread остановился.
        while (this.waiterUntilInterrupted.getObject().getCount() > 0) {
            //### 3.1. Пробуждаем Monitor.
            this.wakeUpSwingWorkerMonitor();
            //## 3.2. Сон.
            this.sleepForStandardInterval();
        }
    }

    public long sleepForStandardInterval() {
        //*** Стандартный сон для любого типа алгоритма.
        this.getThreadUtils().safeSleep(STANDARD_SLEEP_INTERVAL);
        // Returns the nominal interval, not the measured sleep time; sleepUsingPortions adds these
        // values up.
        return BaseSwingWorkerProvider.STANDARD_SLEEP_INTERVAL;
    }

    @Override
    public ThreadUtils getThreadUtils() {
        //### 1. Возвращаем класс собственного интерфейса.
        return ThreadUtils.getInstance();
    }

    public void sleepForStandardIntervalForLongThreads() {
        sleepForStandardIntervalForLongThreadsAsStatic();
    }

    public static void sleepForStandardIntervalForLongThreadsAsStatic() {
        Long timeToSleep = Long.valueOf(STANDARD_SLEEP_INTERVAL);
        // Always false here, so the sleep is 500 ms, never 1500 ms.
        boolean needToShowMoreSlowInterval = BaseSwingWorkerProvider.isNeedToUseMoreSlowIntervalForSleep();
        if (needToShowMoreSlowInterval) {
            timeToSleep = Long.valueOf(STANDARD_SLEEP_INTERVAL_FOR_SLOW_MACHINES);
        }
        ThreadUtils.getInstance().safeSleep(timeToSleep.longValue());
    }

    public static boolean isNeedToUseMoreSlowIntervalForSleep() {
        boolean result = false;
        return result;
    }

    /**
     * Each run throws HandledStopThreadException once interruptThread is true. Otherwise it sleeps
     * for the long-thread interval, which is 500 ms while the slow-interval switch is off.
     */
    protected RunnableWithThrow createProcForInterrupt() {
        RunnableWithThrow procForInterruptLoc = new RunnableWithThrow() {

            @Override
            public void run() throws Throwable {
                throwHandledStopThreadExceptionIfNecessary();

                sleepForStandardIntervalForLongThreads();
            }
        
        };
    
        return procForInterruptLoc;
    }

    public void throwHandledStopThreadExceptionIfNecessary()
            throws HandledStopThreadException {
        // Unboxes the flag; this class only ever stores true or false in it, never null.
        if (this.interruptThread.getObject()) {
            throw new HandledStopThreadException();
        }
    }

    /**
     * True only for an existing task that is neither finished nor cancelled. Locks the model
     * object, the same lock used by cancelSwingWorker and isSwingWorkerNeedToStart, so status
     * reads don't interleave with a cancel.
     */
    protected boolean isExecutingSwingWorker(
            Model<AsyncRXTask> swingWorkerIVModel) {
        boolean result = false;
        //### 1 .
        if ((swingWorkerIVModel != null) &&
                (swingWorkerIVModel.getObject() != null)) {
            //*** 2. Захват участка кода гарантированно
            //только одним потоком.
            synchronized (swingWorkerIVModel) {
                //*** 3. Смотрим состояние именно задачи, а не Thread.
                AsyncRXTask swWorker =
                        swingWorkerIVModel.getObject();
                if ((swWorker.isFinished() == false) &&
                        (swWorker.isCancelled() == false)) {
                    //*** 4. Не все ещё отработало !!!
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * True only once the task has been cancelled; a task that finished normally gives false.
     */
    public boolean needToCancelMySelfSwingWorker() {
        boolean result =
                this.needToCancelSwingWorker(this.swingWorker);
        return result;
    }

    public String getFullThreadName() {
        return this.threadNameModel.getObject();
    }

//************************ Реализация потока на основе swingWorker.

    /**
     * Method provide the thread's procedure.
     */
    protected abstract void swingWorkerProc();

    /**
     * Replaces the previous task without waiting for it, which is why startThread calls stopThread
     * first.
     */
    protected void swingWorkerStart() {
        this.swingWorker.setObject(new AsyncRXTask() {

            @Override
            protected Object doInBackground(Object[] args) {
                // Set first so getThreadId is non-null for the whole of swingWorkerProc.
                BaseSwingWorkerProvider.this.threadIdModel.setObject(
                        Thread.currentThread().getId());
                
                //**** 1. Устанавливаем минимальный приоритет и имя для потока.
                String threadName = BaseSwingWorkerProvider.this
                        .setMinPriorityAndNameForCurrentThread(
                                BaseSwingWorkerProvider.this
                                .getCurrThreadNameBeginPart(), false);
                // Example: with begin part "Upload" and threadIndex 6, the thread becomes
                // "Upload_7". After swingWorkerProc it is renamed "Upload_7_FINISHED".
                BaseSwingWorkerProvider.this.threadNameModel.setObject(
                        threadName);
                
                //**** 2. Main Methods.
                BaseSwingWorkerProvider.this.swingWorkerProc();
                
                //**** 3.1. Имя для потока выполнения для бездейстия.
                threadName = BaseSwingWorkerProvider.this
                        .setMinPriorityAndNameForCurrentThread(
                               threadName, true);
                // Reached only when swingWorkerProc returns normally. If it throws, the name keeps
                // its index and threadIdModel stays set.
                BaseSwingWorkerProvider.this.threadNameModel.setObject(
                        threadName);
                
                //**** 3.2. Сбрасываем данные об id потока выполнения.
                BaseSwingWorkerProvider.this.threadIdModel.setObject(
                        null);
                
                //noinspection ReturnOfNull
                return null;
            }
        
        });
    
        //**** Облегчённый запуск задачи.
        this.swingWorker.getObject().executeLight();
    }

//~ Реализация потока на основе swingWorker

    //***************************** SwingWorker Tests
    public Model<CountDownLatch> getAllThreadsThrustStarted() {
        return this.allThreadsThrustStarted;
    }

    public Long getThreadId() {
        return this.threadIdModel.getObject();
    }

    /**
     * Thread is not running.
     */
    public boolean isThreadNeedToStart() {
        boolean result =
                this.isSwingWorkerNeedToStart(this.swingWorker);
        return result;
    }

    //*********************** Support Methods

    protected void waitForEventWaiter(boolean needToWait,
            final AtomicBoolean eventWaiterLoc,
            long maxWaitingTimeMs) throws Throwable {
        //*** 0. Проверка, что текущий поток не визуальный.
        ThreadType.checkNoVisualThread();
        //*** 1. Ожидание до тех пор, пока eventWaiterLoc не сбросят,
        //но не дольше maxWaitingTimeMs.
        if (needToWait) {
            // Completes once eventWaiterLoc is false. The visual-thread check above runs even when
            // needToWait is false.
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean exit = false;
                    //*** 1. Стандартное ожидание ожидателя.
                    if (eventWaiterLoc.get() == false) {
                        exit = true;
                    }
                    return exit;
                }

            };
            this.getThreadUtils().awaitFtCicleAndMaxWaitTime(callable, maxWaitingTimeMs);
        }
    }

    /**
     * Called by a worker after processing. The events list is read and the interrupt flag checked
     * under the eventsModel lock, so code that also locks eventsModel cannot change the list
     * between the size read and the timestamp. With events present, it records the time and
     * returns without sleeping. With none, it waits on the monitor for up to timeWaitingMs or
     * until wakeUpMonitor; a timeWaitingMs of 0 means no timeout, per Object.wait.
     */
    public <T> void sleepAfterDoWorkIfNeed(Model<List<T>> eventsModel,
            Model<Object> swingWorkerMonitorLoc,
            AtomicLong timeAfterDoWorkBeforeSleepingMs,
            long timeWaitingMs) throws Throwable {
        Objects.requireNonNull(eventsModel);
        int size = 0;
        synchronized (eventsModel) {
            // eventsModel.getObject() must be non-null; only the model itself is null-checked
            // above.
            size = eventsModel.getObject().size();
            //*** 2.1. Захват момента времени
            //для sleepAfterDoWorkIfNeed.
            if (size > 0) {
                timeAfterDoWorkBeforeSleepingMs.set(
                        System.currentTimeMillis());
                
                //*** Отладочная инфа.
                String message =
                DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName()
                        + "\n timeAfterDoWorkBeforeSleepingMs.set = "
                        + timeAfterDoWorkBeforeSleepingMs.get();
                //**** end of Отладочная инфа.
            }
            // Checked before sleeping, so a pending stop request ends the worker instead of
            // putting it to sleep.
            this.throwHandledStopThreadExceptionIfNecessary();
        }
        //*** 4. Если событий нет, то уходим в сон,
        //из которого можно пробудить через монитор.
        if (size <= 0) {
            this.sleepMonitor(swingWorkerMonitorLoc, timeWaitingMs);
        }
    }

    /**
     * Blocks until at least 150 ms have passed since the last timestamp from
     * sleepAfterDoWorkIfNeed, polling every 80 ms. Example: called 20 ms after the timestamp, it
     * sleeps twice and returns about 180 ms after it. A timestamp of 0 (never set) lets it return
     * at once. Must not run on the visual thread.
     */
    public void waitUntilEnableToAddNewEvents(AtomicLong timeAfterDoWorkBeforeSleepingMs) throws Throwable {
        //********** 0. Проверка, что текущий поток не визуальный.
        ThreadType.checkNoVisualThread();
        //*********** 1. Анализ того, прошло ли достаточно времени после
        //sleepAfterDoWorkIfNeed()
        boolean enableToAddEvent = false;
        //********* 2. Количество милли-секунд,
        //после которых можно добавлять события.
        long minDiffMs = 150;
        //**** 3. Количество милли-секунд для одного сна.
        long sleepIntervalMs = 80;
        //*** 4. Цикл проверки, пока не станет можно добавлять события.
        while (enableToAddEvent == false) {
            //*** 1. Прошедшее время.
            long diffMs = System.currentTimeMillis() - timeAfterDoWorkBeforeSleepingMs.get();
            //*** 2. Проверка, что можно уже добавлять события.
            if (diffMs >= minDiffMs) {
                enableToAddEvent = true;
                
                //*** Отладочная инфа.
                if (timeAfterDoWorkBeforeSleepingMs.get() > 0) {
                    String message =
                    DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName()
                            + ": diffMs = " + diffMs;
                }
                //**** end of Отладочная инфа.
                
            } else {
                //++ 3. Продолжение ожидания.
                this.getThreadUtils().safeSleep(sleepIntervalMs);
            }
        }
    }

    //****************** Service Methods to Create Single Objects
    protected ThreadSleepBreaker createThreadSleepBreaker() {
        ThreadSleepBreaker breaker = new ThreadSleepBreaker() {
        
            @Override
            public void throwHandledStopThreadExceptionIfNecessary()
                    throws HandledStopThreadException {
                BaseSwingWorkerProvider.this.throwHandledStopThreadExceptionIfNecessary();
            }
        
            @Override
            public long sleepForStandardInterval() {
                long sleptMs = BaseSwingWorkerProvider.this.sleepForStandardInterval();
                return sleptMs;
            }

            // Sleeps in 500 ms portions, checking the interrupt flag before each one, and rounds
            // up. For example, 1200 ms gives three portions, 1500 ms in all. Zero or a negative
            // value still sleeps one portion. Here this refers to the breaker, which forwards to
            // the outer provider.
            @Override
            public void sleepUsingPortions(long sleepForMs) throws Throwable {
                //****** 0. Разбиваем сон на порции, чтобы реагировать на прерывание,
                //хотя общий сон должен равняться sleepForMs.
                boolean exit = false;
                //*** Суммарное количество милли-секунд сна.
                long totalSleptMs = 0;
                while (exit == false) {
                    this.throwHandledStopThreadExceptionIfNecessary();
                    //*** One sleepin portion in ms.
                    long oneSleepingPortionMs = this.sleepForStandardInterval();
                    totalSleptMs += oneSleepingPortionMs;
                    if (totalSleptMs >= sleepForMs) {
                        exit = true;
                    }
                }
            }
        };
    
        return breaker;
    }
}
