/*
 * Logging contract with error and info output, separate audio-order and spam channels, and a crash
 * log. It also controls the loggers' lifecycle (pause, start, stop), cleans up old log files and
 * reports the last logger error.
 */
package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.LastErrorInLoggerInfo;

public interface IAppLogger {

    void logError(String TAG, String message, Throwable throwable);

    void info(String TAG, String message);

    void infoForAudioOrderLog(String TAG, String msg, Throwable throwable);

    void infoForSpamLog(String TAG, String msg, Throwable throwable);

    // for CRASH LOG ONLY!!!
    void addErrorToCrashLog(String TAG, Throwable throwable);

    void deleteLogFilesExceptCurrent(boolean writeDeletedLogsToFile);

    void pauseLoggers();

    void startLoggers();

    void stopAllLoggers();

    LastErrorInLoggerInfo getLastErrorInLoggerInfo();

    String getSpamLoggerName();

    boolean existsRealLogFilesInFS();
}
