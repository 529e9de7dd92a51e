/*
 * Implements the application logger by printing to standard output. Errors and crash entries are
 * printed as a prefix line, then the message, then the throwable's text; info lines are printed as
 * prefix, tag and message; the audio-order and spam variants are printed as one formatted line.
 * Start, pause, stop and log-file deletion do nothing, and no log files or spam logger name are
 * reported.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;

public class AppLoggerSystemOut implements IAppLogger {
    private static final String DEBUG_LOGGER_TEXT = "System.out_DEBUG_LOGGER: ";
    private static final String CRASH_LOGGER_TEXT = "System.out_CRASH_LOGGER: ";
    /**
     * Lives as long as this logger; nothing in this class writes to it, so it keeps its initial
     * empty values.
     */
    private LastErrorInLoggerInfo lastErrorInLoggerInfo = new LastErrorInLoggerInfo();

    @Override
    public void logError(String tag, String msg, Throwable tr) {
        // Throwable text comes through getConvertUtils, so a subclass can override how it is
        // rendered. The two format-based methods below call ConvertUtils.getInstance directly and
        // do not pick up that override.
        String throwableAsStr = getConvertUtils().convertThrowableToString(tr);
        // For tag "Net" and msg "timeout" this prints the prefix with Net, then timeout on its own
        // line, then the throwable text.
        String errMessage = DEBUG_LOGGER_TEXT + tag + "\n" + msg + "\n" + throwableAsStr;
        System.out.println(errMessage);
    }

    @Override
    public void info(String tag, String message) {
        System.out.println(DEBUG_LOGGER_TEXT + tag + ": " + message);
    }

    @Override
    public void infoForAudioOrderLog(String tag, String msg, Throwable tr) {
        String message = String.format("tag = %s, msg = %s, error = %s", tag, msg, ConvertUtils.getInstance().convertThrowableToString(tr));
        System.out.println(message);
    }

    @Override
    public void infoForSpamLog(String tag, String msg, Throwable tr) {
        String message = String.format("tag = %s, msg = %s, error = %s", tag, msg, ConvertUtils.getInstance().convertThrowableToString(tr));
        System.out.println(message);
    }

    @Override
    public void addErrorToCrashLog(String msg, Throwable tr) {
        String throwableAsStr = getConvertUtils().convertThrowableToString(tr);
        String errMessage = CRASH_LOGGER_TEXT + "\n" + msg + "\n" + throwableAsStr;
        System.out.println(errMessage);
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

    /**
     * Returns this logger's own info object, never null.
     */
    @Override
    public LastErrorInLoggerInfo getLastErrorInLoggerInfo() {
        return lastErrorInLoggerInfo;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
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
