/*
 * Size units for logs, each holding the unit label that getName returns.
 */
package com.fm.libcore4all.core.enums;

public enum LogSizeType {
    MB("MB"), KB("KB");

    private LogSizeType(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return this.name;
    }
}
