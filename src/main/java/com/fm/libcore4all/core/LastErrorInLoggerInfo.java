/*
 * Mutable holder for a logger's last error text and its time, starting as an empty string and
 * zero, with no locking of its own.
 */
package com.fm.libcore4all.core;

public class LastErrorInLoggerInfo {
    private String lastError = "";
    private long lastErrorTime = 0l;

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public long getLastErrorTime() {
        return lastErrorTime;
    }

    public void setLastErrorTime(long lastErrorTime) {
        this.lastErrorTime = lastErrorTime;
    }
}
