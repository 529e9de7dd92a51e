/*
 * Two supported socket kinds, WS and WSS, each mapped to a fixed integer id.
 */
package com.fm.libcore4all.core.enums;

public enum WsSupportTypeEnum {
    WS(0), WSS(1);

    private int id;

    WsSupportTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
