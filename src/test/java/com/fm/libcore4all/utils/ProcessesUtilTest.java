/*
 * Starts real sleep processes and checks the process helpers. The cases cover lookup by handle,
 * pid and command-line name, counting, presence checks, killing, and the kill command built for
 * the current OS. Each test gives sleep a marker argument so a name matches only the processes
 * that test started. The finally blocks force-kill those processes in case an assertion fails
 * first.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.jutils.jprocesses.model.ProcessInfo;

import java.util.List;

class ProcessesUtilTest {
    private final ProcessesUtil processesUtil = ProcessesUtil.getInstance();

    @BeforeAll
    static void init() {
        TestCaller.init();
    }

    @Test
    void findsItsOwnProcessByNameAndPidAndDestroysIt() throws Exception {
        // The marker is a fixed prefix plus a time-based suffix below 1000. It also serves as
        // sleep's length in seconds, so the process runs far longer than the test unless it is
        // killed.
        String marker = "98765" + System.nanoTime() % 1000;
        Process process = new ProcessBuilder("sleep", marker).start();
        try {
            Long pid = processesUtil.getProcessIdByProcessAsSafe(TestCaller.LOGGER, process);
            assertEquals(process.pid(), pid.longValue());

            // Names are matched against the whole command line, sleep plus its marker, so exactly
            // this one process is found.
            List<ProcessInfo> byName = processesUtil.getProcessesByNames("sleep " + marker);
            assertEquals(1, byName.size());
            assertEquals(String.valueOf(pid), byName.get(0).getPid());
            assertEquals(1, processesUtil.getProcessesByProcessIds(String.valueOf(pid)).size());
            assertTrue(processesUtil.isPresentProcessByName("sleep " + marker));
            assertEquals(1, processesUtil.getCountRunningProcessesByName("sleep " + marker));

            // The process is destroyed and then waited on until it exits, so the later name check
            // can no longer find it.
            processesUtil.destroyProcessAsSafe(TestCaller.LOGGER, process);
            processesUtil.waitWhenProcessExecutedAsSafe(TestCaller.LOGGER, process);
            assertFalse(process.isAlive());
            assertFalse(processesUtil.isPresentProcessByName("sleep " + marker));
        } finally {
            process.destroyForcibly();
        }
    }

    @Test
    void killsEveryProcessMatchingAName() throws Exception {
        String marker = "87654" + System.nanoTime() % 1000;
        Process first = new ProcessBuilder("sleep", marker).start();
        Process second = new ProcessBuilder("sleep", marker).start();
        try {
            // One call must stop both processes. waitFor on each ensures both have exited before
            // the count is taken.
            processesUtil.killAllProcessesByNameAsSafe(TestCaller.LOGGER, "sleep " + marker);
            first.waitFor();
            second.waitFor();
            assertEquals(0, processesUtil.getCountRunningProcessesByName("sleep " + marker));
        } finally {
            first.destroyForcibly();
            second.destroyForcibly();
        }
    }

    @Test
    void emptyNamesAndIdsFindNothing() {
        // No names, an empty name or a null id array all yield an empty list rather than matching
        // everything, and an empty name is never present.
        assertTrue(processesUtil.getProcessesByNames().isEmpty());
        assertTrue(processesUtil.getProcessesByNames("").isEmpty());
        assertTrue(processesUtil.getProcessesByProcessIds((String[]) null).isEmpty());
        assertFalse(processesUtil.isPresentProcessByName(""));
    }

    @Test
    void killCommandOnLinuxIsPlainKill() {
        // On Linux the kill command is plain kill followed by the pid, with no force option.
        assertEquals("kill 42", StringUtils.join(processesUtil.createKillCmdByProcessId("42"), " ", false));
        assertEquals(String.valueOf(ProcessHandle.current().pid()),
                processesUtil.getMyOwnProcessIdAsSafe(TestCaller.LOGGER));
    }
}
