/*
 * Pairs an arbitrary value with the time it was last updated. Both are set by the caller; nothing
 * here reads a clock or checks the time unit.
 */
package com.fm.libcore4all.core;

public class ValueFtUpdatingTime {
    private Object value;
    private long updatingTime = 0l;

    public ValueFtUpdatingTime(Object value, long updatingTime) {
        this.value = value;
        this.updatingTime = updatingTime;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public long getUpdatingTime() {
        return updatingTime;
    }

    public void setUpdatingTime(long updatingTime) {
        this.updatingTime = updatingTime;
    }
}
