/*
 * Platform checks plus several ways to run work on the main UI thread: waiting for it, posting it
 * later, or posting it directly. It also offers an idle wait for the FX thread.
 */
package com.fm.libcore4all.core.interfaces;

public interface VisualUtils {

    boolean isWindows();

    boolean isAndroid();

    boolean isLinux();

    long getVisualThreadIdForAndroidAsSafe();

    boolean isFxApplicationThreadForWindowsAsSafe();

    void publishInMainThreadAsSafeWithWaiting(RunnableWithThrow runnable);

    void publishInMainThreadAsSafeStrongLater(RunnableWithThrow runnable);

    void publishInMainThreadAsSafe(RunnableWithThrow runnable);

    void waitForIdleForFXThread();
}
