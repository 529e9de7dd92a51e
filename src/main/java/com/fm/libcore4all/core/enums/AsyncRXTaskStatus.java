package com.fm.libcore4all.core.enums;

/**
 * Статусы асинхронной задачи, выполняемой в фоновом потоке.
 */
public enum AsyncRXTaskStatus {
    
    /**
     * Задача ожидает запуска.
     */
    PENDING, 
    
    /**
     * Задача выполняется.
     */
    RUNNING,
    
    /**
     * Задача завершена.
     */
    FINISHED
}
