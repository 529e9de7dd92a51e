/*
 * Outcome of a wait: either the latch finished awaiting or the maximum time ran out. A constant
 * can be rebuilt from its id and tested for membership in a group of statuses.
 */
package com.fm.libcore4all.core.enums;

import com.fm.libcore4all.utils.ObjectUtils;

public enum WaitingResultEnum {
    COUNT_DOWN_LATCH_FINISHED_AWAIT(0), MAX_TIME_FINISHED(1);

    private WaitingResultEnum(int id) {
        this.id = id;
    }

    private int id;

    public int getId() {
        return id;
    }

    /**
     * Compares ids rather than references and stops at the first match; a null or empty argument
     * gives false. For example, MAX_TIME_FINISHED checked against COUNT_DOWN_LATCH_FINISHED_AWAIT
     * alone gives false.
     */
    public boolean isContainsStatuses(WaitingResultEnum... waitingResultEnums) {
        boolean contains = false;
        if (waitingResultEnums != null && waitingResultEnums.length > 0) {
            for (WaitingResultEnum waitingResultEnum : waitingResultEnums) {
                if (this.id == waitingResultEnum.getId()) {
                    contains = true;
                    break;
                }
            }

        }
        return contains;
    }

    /**
     * A null id, or an id with no constant such as 2, returns null; each boxed constant id is
     * compared with the Integer through ObjectUtils.nullSafeEquals.
     */
    public static WaitingResultEnum createById(Integer id) {
        WaitingResultEnum waitingResultEnum = null;
        if (id != null) {
            for (WaitingResultEnum elem : WaitingResultEnum.values()) {
                if (ObjectUtils.nullSafeEquals(elem.getId(), id)) {
                    waitingResultEnum = elem;
                    break;
                }
            }
        }
        return waitingResultEnum;
    }
}
