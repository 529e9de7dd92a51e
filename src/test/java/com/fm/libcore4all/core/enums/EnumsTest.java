/*
 * Checks id lookup on two enums, where unknown or null ids give null, and the status membership
 * test on WaitingResultEnum.
 */
package com.fm.libcore4all.core.enums;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnumsTest {

    @Test
    void looksUpById() {
        assertEquals(DesignVersion.NO_NET_CLIENTS, DesignVersion.createById(2));
        assertNull(DesignVersion.createById(9));
        assertEquals(WaitingResultEnum.MAX_TIME_FINISHED, WaitingResultEnum.createById(1));
        assertNull(WaitingResultEnum.createById(null));
        assertNull(WaitingResultEnum.createById(5));
    }

    @Test
    void comparesStatuses() {
        WaitingResultEnum status = WaitingResultEnum.MAX_TIME_FINISHED;
        // True as soon as any listed status equals the current one.
        assertTrue(status.isContainsStatuses(WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT, WaitingResultEnum.MAX_TIME_FINISHED));
        assertFalse(status.isContainsStatuses(WaitingResultEnum.COUNT_DOWN_LATCH_FINISHED_AWAIT));
        // An empty or null list of statuses never contains the current one.
        assertFalse(status.isContainsStatuses());
        assertFalse(status.isContainsStatuses((WaitingResultEnum[]) null));
    }
}
