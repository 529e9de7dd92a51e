/*
 * An action with no argument whose run may throw any Throwable, checked ones included.
 */
package com.fm.libcore4all.core.interfaces;

public interface RunnableWithThrow {
    void run() throws Throwable;
}
