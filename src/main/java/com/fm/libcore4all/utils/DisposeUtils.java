/*
 * Disposes an IDisposable pane in the background from outside the visual thread, and returns null
 * so the caller can clear its reference in the same assignment.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IDisposable;

public class DisposeUtils {

    private static DisposeUtils disposeUtils = null;

    public static DisposeUtils getInstance() {
        if (disposeUtils == null) {
            disposeUtils = new DisposeUtils();            
        }
        return disposeUtils;
    }

    /**
     * Use it as pane = disposeAnyPane(pane), since it always returns null. The thread check runs
     * before the null check, so it applies even to a null pane.
     */
    public <T extends IDisposable> T disposeAnyPane(T anyPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (anyPane != null) {            
            anyPane.disposeMeInBackThreadAsSafe();
        }
        anyPane = null;
        return anyPane;
    }    
    
   
}
