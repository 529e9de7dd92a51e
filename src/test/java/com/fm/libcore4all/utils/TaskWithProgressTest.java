/*
 * Reads a process's output line by line. The progress callback runs once per line and each line is
 * appended with a trailing space, so the three lines give "a b c " and three calls. The call
 * returns only after the process has ended.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

class TaskWithProgressTest {

    @Test
    void readsOutputLineByLineWithProgress() throws Throwable {
        Process process = new ProcessBuilder("sh", "-c", "echo a; echo b; echo c").start();
        AtomicInteger progress = new AtomicInteger();

        StringBuilder output = TaskWithProgress.getInstance()
                .flushInputStreamReader(process, progress::incrementAndGet, TestCaller.LOGGER);

        assertEquals("a b c ", output.toString());
        assertEquals(3, progress.get());
        assertFalse(process.isAlive());
    }
}
