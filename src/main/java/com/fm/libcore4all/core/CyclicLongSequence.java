/*
 * Cyclic counter that runs from 0 up to Long.MAX_VALUE - 1 and then wraps back to 0. It delegates
 * to a range sequence and shares that sequence's locking.
 */
package com.fm.libcore4all.core;

public class CyclicLongSequence {
    private static final long MIN_VALUE = 0l;//[inclusive]
    private static final long MAX_VALUE = Long.MAX_VALUE;//[non-inclusive]

    private CyclicLongSequenceInAnyRange cyclicLongSequenceInAnyRange =
            new CyclicLongSequenceInAnyRange(MIN_VALUE, MAX_VALUE);

    public long getCurrentValue(){
        long result = cyclicLongSequenceInAnyRange.getCurrentValue();
        return result;
    }

    public void increment(){
        cyclicLongSequenceInAnyRange.increment();
    }
}
