/*
 * Checks the crash counter that decides when the app must stop. Six crashes close together trip
 * the stop flag. A crash that comes more than a minute after the sequence began resets the count
 * to one.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CrashInfoTest {

    @Test
    void sixCrashesInAMinuteStopTheApp() {
        CrashInfo crashInfo = new CrashInfo();
        for (int i = 0; i < 5; i++) {
            crashInfo.incCrashInfo();
        }
        assertFalse(crashInfo.timeToStopApp());
        crashInfo.incCrashInfo();
        assertTrue(crashInfo.timeToStopApp());
    }

    @Test
    void crashAfterTheMinuteStartsANewSequence() {
        CrashInfo crashInfo = new CrashInfo();
        crashInfo.crashSequenceCount = 9;
        // Moving the start 61 seconds into the past puts it just outside the minute. The stored
        // count of 9 must therefore be dropped and restart at 1, not grow to 10.
        crashInfo.crashSequenceStartTime = System.currentTimeMillis() - 61_000;
        crashInfo.incCrashInfo();
        assertEquals(1, crashInfo.crashSequenceCount);
        assertFalse(crashInfo.timeToStopApp());
    }
}
