/*
 * Runs a task that may throw so that nothing escapes run. Any Throwable is logged through the
 * given logger, or printed to standard output when there is no logger. The static helpers first
 * require a background thread and then run the action in the calling thread.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.utils.ConvertUtils;

public class RunnableAsSafe implements Runnable {
    private static final String TAG = RunnableAsSafe.class.getName();

    private IAppLogger appLogger;
    private RunnableWithThrow runnable;

    public RunnableAsSafe(IAppLogger appLogger, RunnableWithThrow runnable) {
        this.appLogger = appLogger;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            if (runnable != null) {
                runnable.run();
            }
        }catch (Throwable ex){
            if(appLogger != null){
                appLogger.logError(TAG, "", ex);
            }else{
                String error = getConvertUtils().convertThrowableToString(ex);
                System.out.println(error);//TODO must be logged
            }

        }
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    public static void execAnyActionInBackThread(RunnableAsSafe anyAction) throws Throwable {
        // Throws when called on the visual thread. No new thread is started; the action runs right
        // here.
        ThreadType.checkNoVisualThread();
        if (anyAction != null) {
            anyAction.run();
        }
    }

    public static void execAnyActionInBackThreadAsSafe(IAppLogger appLogger, RunnableAsSafe anyAction) {
        try {
            execAnyActionInBackThread(anyAction);
        }catch (Throwable ex){
            // Task failures are already handled inside run, so this catch mainly receives a failed
            // thread check.
            appLogger.logError(TAG, "", ex);
        }
    }
}
