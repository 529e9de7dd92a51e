/*
 * Guarded execution like RunnableAsSafe, but for a task that takes one argument of type T.
 * run(result) passes the value to the task and logs or prints any Throwable instead of rethrowing
 * it. The static helpers check for a background thread and then run the task in the current
 * thread; the AsSafe variant logs a failed check instead of throwing.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.libcore4all.utils.ConvertUtils;

public class RunnableAsSafeFtParam<T> {
    private static final String TAG = RunnableAsSafeFtParam.class.getName();

    private IAppLogger appLogger;
    private RunnableWithParam<T> runnable;

    public RunnableAsSafeFtParam(IAppLogger appLogger, RunnableWithParam<T> runnable) {
        this.appLogger = appLogger;
        this.runnable = runnable;
    }

    public void run(T result) {
        try {
            if (runnable != null) {
                runnable.run(result);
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

    /**
     * The value is handed to the task unchanged, null included, and the task runs in the calling
     * thread.
     */
    public static <T> void execAnyActionInBackThread(RunnableAsSafeFtParam<T> anyAction, T result) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (anyAction != null) {
            anyAction.run(result);
        }
    }

    public static <T> void execAnyActionInBackThreadAsSafe(IAppLogger appLogger, RunnableAsSafeFtParam<T> anyAction, T result) {
        try {
            execAnyActionInBackThread(anyAction, result);
        }catch (Throwable ex){
            appLogger.logError(TAG, "", ex);
        }
    }
}
