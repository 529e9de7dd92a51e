/*
 * Checks that a ranged sequence counts up and wraps back to its start, that an equal-bounds range
 * stays put and a reversed one is rejected, and that the default sequence starts at zero.
 */
package com.fm.libcore4all.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CyclicLongSequenceTest {

    @Test
    void countsAndWrapsInRange() {
        CyclicLongSequenceInAnyRange sequence = new CyclicLongSequenceInAnyRange(5, 8);
        long[] seen = new long[5];
        for (int i = 0; i < seen.length; i++) {
            seen[i] = sequence.getCurrentValue();
            sequence.increment();
        }
        // With bounds 5 and 8 the values run 5, 6, 7 and then wrap, so the upper bound itself is
        // never produced.
        assertArrayEquals(new long[]{5, 6, 7, 5, 6}, seen);

        CyclicLongSequenceInAnyRange empty = new CyclicLongSequenceInAnyRange(4, 4);
        empty.increment();
        assertEquals(4, empty.getCurrentValue());
        assertThrows(RuntimeException.class, () -> new CyclicLongSequenceInAnyRange(2, 1));
    }

    @Test
    void defaultSequenceStartsAtZero() {
        CyclicLongSequence sequence = new CyclicLongSequence();
        assertEquals(0, sequence.getCurrentValue());
        sequence.increment();
        sequence.increment();
        assertEquals(2, sequence.getCurrentValue());
    }

}
