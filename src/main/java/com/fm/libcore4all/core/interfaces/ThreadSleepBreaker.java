/*
 * Lets a worker sleep while watching for a stop request, which is signalled by
 * HandledStopThreadException.
 */
package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.exceptions.HandledStopThreadException;

public interface ThreadSleepBreaker {
    void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException;

    long sleepForStandardInterval();

    void sleepUsingPortions(long sleepTime) throws Throwable;
}
