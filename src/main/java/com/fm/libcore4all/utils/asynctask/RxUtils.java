/*
 * Keeps one static logger, set by init, and hands out two shared error consumers for RxJava
 * subscribers: one drops errors and one logs them through that logger. RxHandlerCommon routes
 * failed delayed tasks to defaultErrorAction. getObservable gives a one-item stream subscribed on
 * the io scheduler.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Вспомогательные методы для RX.
 */
public class RxUtils {

    ///////////////////////////////////////////////////////////////////////////
    // Private Fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  Log tag.
     */
    private static final String TAG = RxUtils.class.getSimpleName();

    /**
     * onError tag
     */
    private static final String ON_ERROR_TAG = "RxOnError";

    ///////////////////////////////////////////////////////////////////////////
    // Render Fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Some Logger - may be Default
     */
    private static IAppLogger appLogger;

    /**
     * The field is static, so a later call replaces the logger for every caller of
     * defaultErrorAction.
     */
    public static void init(IAppLogger appLogger) {
        RxUtils.appLogger = appLogger;
    }

    /**
     * Supplier for observables based Unit (Object)
     * @return Observable of a single Object, subscribed on the io scheduler
     */
    public static Observable<Object> getObservable() {
        // Each subscriber gets one new Object and then completion, emitted from an io thread.
        return Observable.just(new Object()).subscribeOn(Schedulers.io());
    }

    /**
     * Пустая обработка ошибки
     */
    private static final Consumer<Throwable> emptyErrorAction = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {

        }
    };

    private static final Consumer<Throwable> defaultErrorAction = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
            // Before init runs, appLogger is null, so logError throws NullPointerException; the
            // empty catch swallows it and the error goes unlogged.
            try {
                appLogger.logError(ON_ERROR_TAG, throwable.getMessage(), throwable);
            } catch (Exception e) { }
        }
    };

    public static Consumer<Throwable> emptyErrorAction() {
        return emptyErrorAction;
    }

    public static Consumer<Throwable> defaultErrorAction() {
        return defaultErrorAction;
    }

}
