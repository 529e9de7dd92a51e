package com.fm.libcore4all.core.exceptions;

/**
 * Исключение бросается, если поток, исполняющий задачу, должен завершить свою работу.
 */
@SuppressWarnings("serial")
public class HandledStopThreadException extends Exception {
    /**
     * The message is always the class name, so all instances read alike.
     */
    public HandledStopThreadException() {
        super("HandledStopThreadException");
    }
}
