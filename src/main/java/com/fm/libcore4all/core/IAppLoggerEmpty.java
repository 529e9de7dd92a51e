/*
 * Logger that discards everything: every logging and lifecycle method does nothing, and no spam
 * logger name or log files are reported. Each call to getLastErrorInLoggerInfo returns a fresh
 * empty info object, so values set on it are not kept.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

public class IAppLoggerEmpty implements IAppLogger {
    @Override
    public void logError(String tag, String msg, Throwable tr) {

    }

    @Override
    public void info(String tag, String message) {

    }

    @Override
    public void infoForAudioOrderLog(String tag, String msg, Throwable tr) {

    }

    @Override
    public void infoForSpamLog(String tag, String msg, Throwable tr) {

    }

    @Override
    public void addErrorToCrashLog(String msg, Throwable tr) {

    }

    @Override
    public void deleteLogFilesExceptCurrent(boolean android) {

    }

    @Override
    public void pauseLoggers() {

    }

    @Override
    public void startLoggers() {

    }

    @Override
    public void stopAllLoggers() {

    }

    @Override
    public LastErrorInLoggerInfo getLastErrorInLoggerInfo() {
        return new LastErrorInLoggerInfo();
    }

    @Override
    public String getSpamLoggerName() {
        return "";
    }

    @Override
    public boolean existsRealLogFilesInFS() {
        return false;
    }
}
