/*
 * Constants that each carry a fixed message text, which getName returns.
 */
package com.fm.libcore4all.core.enums;

public enum DevEnum {
    NEED_TO_REMOVE_BEFORE_COMMIT("TODO NEED TO REMOVE BEFORE COMMIT!!!"),
    SURPRISE_EVENT("TODO SURPRISE EVENT!! SOMETHING WRONG!!!!"),
    SPAM_MESSAGE("Some spam message to system stability.");

    DevEnum(String name) {
        this.name = name;
    }

    /**
     * Set once by the constructor and returned unchanged by getName.
     */
    private String name;

    public String getName() {
        return this.name;
    }

}
