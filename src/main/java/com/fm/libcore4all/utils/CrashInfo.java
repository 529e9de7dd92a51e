/*
 * Counts crashes inside a one-minute window that opens at the first crash after the previous
 * window has run out. Callers call incCrashInfo on each crash and then ask timeToStopApp whether
 * to stop. The fields are public, so the state can be saved and restored elsewhere.
 */
package com.fm.libcore4all.utils;

public class CrashInfo {
    private static final long MAX_CRASH_SEQUENCE_PERIOD_MSEC = 60_000L; // 1 min.
    private static final int MAX_CRASH_SEQUENCE_COUNT = 5;

    public long crashSequenceStartTime = 0L;
    public int crashSequenceCount = 0;

    public void incCrashInfo() {
        long currTime = System.currentTimeMillis();
        // Because the start time begins at 0, the first call always opens a new window.
        if (currTime >= crashSequenceStartTime + MAX_CRASH_SEQUENCE_PERIOD_MSEC) {
            // если текущий момент времени за пределами минуты, начинаем считать с начала
            crashSequenceStartTime = currTime;
            crashSequenceCount = 1;
        } else {
            // в противном случае увеличиваем на одну ошибку
            crashSequenceCount = crashSequenceCount + 1;
        }
    }

    /**
     * Becomes true at the sixth crash within one window, since the count must exceed 5.
     */
    public boolean timeToStopApp() {
        return crashSequenceCount > MAX_CRASH_SEQUENCE_COUNT;
    }
}
