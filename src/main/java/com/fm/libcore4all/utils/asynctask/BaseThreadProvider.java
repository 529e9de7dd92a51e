package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * <p> Вспомогательный класс для создания потоков выполнения.
 */
public abstract class BaseThreadProvider {

//************** Вспомогательные данные для ошибок.
    private static final String TAG = BaseThreadProvider.class.getName();
	/* ===============================================================
	 * ======== Fields ===============================================
	 * ===============================================================*/

    //**** Данные для потока.

    /**
     * <p> Параметр, нужный для формирования имени потока.
     * Увеличивается при каждом новом имени потока.
     */
    public static long threadIndex = 0;

    //********* Финальное значение текста.
    public static final String FINISHED_TEXT = "FINISHED";

//~~ Данные для потока.

    /**
     * <p> Ожидает освобождения лока и захватывает его.
     * Бросает исключение, если лок уже захвачен текущим потоком.
     */
    public void reentrantLockBeginLock(ReentrantLock reentrantLock)
            throws Exception {
        // A null lock makes this a no-op. Holding the lock already on this thread is treated as an
        // error rather than a reentrant count, so nested lock sections fail with an exception.
        if (reentrantLock != null) {
            if (reentrantLock.isHeldByCurrentThread()) {
                //*** 1.1. Повторный захват в том же потоке запрещён.
                throw new Exception("reentrantLock.isHeldByCurrentThread() == true !!! AHTUNG!!!");
            }
            // Polls every 100 ms while the lock is held. lock() still blocks if another thread
            // takes the lock between the last poll and this call.
            this.waitUntilReentrantLockLocked(reentrantLock);
            reentrantLock.lock();
        }
    }

    protected void waitUntilReentrantLockLocked(ReentrantLock reentrantLock) {
    	//*** 1. Если reentrantLock локнут, то ждём.
        while (reentrantLock.isLocked()) {
            //### 1.1.
            ThreadUtils.getInstance().safeSleep(100);
        }
    }

    /**
     * <p> Метод надо обязательно вызывать из finally-части потока,
     * некоторых важных функций.
     */
    protected void reentrantLockBeginUnLock(ReentrantLock reentrantLock) {
        // Must be paired with reentrantLockBeginLock in a finally block; one unlock releases the
        // single hold taken there.
        if (reentrantLock != null) {
            //**** 1. Освобождаем лок для запуска следующего потока.
            if (reentrantLock.isLocked()) {
                reentrantLock.unlock();
            }
        }
    }

    protected void writeInfoForTests(String text) {
        this.getAppLogger().info(TAG, text);
    }

    protected void cancelSwingWorker(Model<AsyncRXTask> swingWorkerIVModel) {
        //### 1 .
        if ((swingWorkerIVModel != null) &&
                (swingWorkerIVModel.getObject() != null)) {
            //*** 2. Захват участка кода гарантированно
            //только одним потоком.
            synchronized (swingWorkerIVModel) {
                AsyncRXTask swWorker =
                        swingWorkerIVModel.getObject();
                //*** 3. Отмена задачи.
                swWorker.cancel();
            }
        }
    }

	/* ===============================================================
	 * ======== General Service Methods ==============================
	 * ===============================================================*/

    protected boolean isSwingWorkerNeedToStart(
            Model<AsyncRXTask> swingWorkerIVModel) {
        boolean result = false;
        //### 1 .
        if ((swingWorkerIVModel == null) ||
                (swingWorkerIVModel.getObject() == null)) {
            //*** 4. Тривиальный вариант, когда поток вообще не создан ещё.
            result = true;
        } else {
            //*** 2. Захват участка кода гарантированно
            //только одним потоком.
            synchronized (swingWorkerIVModel) {
                //*** 3.1. Смотрим состояние именно задачи, а не Thread.
                AsyncRXTask swWorker =
                        swingWorkerIVModel.getObject();
                // True when there is no task or the task is finished or cancelled, so a cancelled
                // task still winding down counts as stopped.
                if (swWorker.isFinished() ||
                        swWorker.isCancelled()) {
                    //*** 4. Обычный вариант, когда поток
                    //уже отработал.
                    result = true;
                }
            }
        }
        return result;
    }

    protected void wakeUpMonitor(Model<Object> monitor) {
        if ((monitor != null) && (monitor.getObject() != null)) {
            Object object = monitor.getObject();
            // notifyAll must be called while holding the object's monitor. It wakes every thread
            // waiting in sleepMonitor on the same object.
            synchronized (object) {
                //*** 2. Пробуждение при разном источнике.
                object.notifyAll();
            }
        }
    }

    /**
     * <p> Sets minimal priority for the current thread
     *      and sets its full name.
     * @param beginName -- текст имени потока без суффикса.
     * @param useNameForFinishedThread -- добавить суффикс завершённого
     *      потока вместо индекса.
     * @return полное имя потока.
     */
    protected String setMinPriorityAndNameForCurrentThread(String beginName,
            boolean useNameForFinishedThread) {
        Thread currentThread = Thread.currentThread();
        //*** 1. Minimal thread priority.
        currentThread.setPriority(Thread.MIN_PRIORITY);
        //############ 2. Полное имя потока.
        String threadName =
                this.createFullThreadName(beginName,
                        useNameForFinishedThread);
        currentThread.setName(threadName);
        return threadName;
    }

    protected String createFullThreadName(String beginName,
            boolean useNameForFinishedThread) {
        String fullName = beginName;
        // Example: "Worker" with threadIndex 3 becomes "Worker_4", while the finished form
        // "Worker_FINISHED" takes no index. The static counter is shared by all providers.
        if (useNameForFinishedThread == false) {
        	//**** Увеличиваем индекс потока.
            // Under the class lock, so threads naming themselves at once get distinct indexes.
            synchronized (BaseThreadProvider.class) {
                BaseThreadProvider.threadIndex++;
                fullName += "_" + BaseThreadProvider.threadIndex;
            }
        } else {
            fullName += "_" + BaseThreadProvider.FINISHED_TEXT;
        }
        return fullName;
    }

    public void sleepMonitor(Model<Object> monitor, long milliseconds)
            throws Throwable {
        if ((monitor != null) && (monitor.getObject() != null)) {
            Object object = monitor.getObject();
            // wait may return on notify, on timeout or spuriously, and 0 ms means wait until
            // notified. Callers treat it as an interruptible nap, not a condition wait.
            synchronized (object) {
                //*** 2. Ожидание пробуждения или истечения времени.
                object.wait(milliseconds);
            }
        }
    }

    protected boolean needToCancelSwingWorker(Model<AsyncRXTask> swingWorkerIVModel) {
        boolean needToCancelSwingWorker = false;
        if ((swingWorkerIVModel != null) && 
                (swingWorkerIVModel.getObject() != null)) {
            synchronized (swingWorkerIVModel) {
                AsyncRXTask swWorker =
                        swingWorkerIVModel.getObject();
                //*** 3. Задача уже отменена.
                if (swWorker.isCancelled()) {
                    needToCancelSwingWorker = true;
                }
            }
        }
        return needToCancelSwingWorker;
    }

//**** Стандартная обертка их ошибок

    /**
     * <p> Метод обертка для сна на мониторе: исключения не пробрасываются,
     * а записываются в лог.
     */
    public void sleepMonitorForHandledStopThreadExceptionAsSafe(Model<Object> monitor, long milliseconds) {
        String threadName = Thread.currentThread().getName();
        // Any Throwable, including InterruptedException, is logged at info level and swallowed, so
        // the caller returns normally.
        try {
            this.sleepMonitor(monitor, milliseconds);
        } catch (Throwable ex) {
            String message = String.format("sleepMonitorForHandledStopThreadExceptionAsSafe: "
                    + "catch (Throwable ex): wake up thread = %s", threadName);
            this.getAppLogger().info(TAG, message);
        }
    }

    /**
     * <p> Обработчик ошибок и стандартная их задержка для main procedure
     * потока.
     */
    public void processErrorAndsleepAfterThrowInMainProcedures(Throwable ex,
            long millisec) {
        // The sleep after logging keeps a failing main loop from retrying at full speed.
        this.getAppLogger().logError(TAG, "", ex);
        ThreadUtils.getInstance().safeSleep(millisec);
    }

    public ThreadUtils getThreadUtils() {
        //### 1. Возвращаем класс собственного интерфейса.
        return ThreadUtils.getInstance();
    }

    public abstract IAppLogger getAppLogger();

}
