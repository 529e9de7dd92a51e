/*
 * A single-argument action, plus a helper that runs such an action only after a thread check.
 */
package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.ThreadType;

public interface RunnableWithParam<T> {
    void run(T param);

    /**
     * Checks the current thread through ThreadType.checkNoVisualThread before running the action;
     * a null action does nothing.
     */
    static <T> void execAnyActionInBackThread(RunnableWithParam<T> anyAction, T param) throws Throwable{
        ThreadType.checkNoVisualThread();
        if (anyAction != null) {
            anyAction.run(param);
        }
    }
}
