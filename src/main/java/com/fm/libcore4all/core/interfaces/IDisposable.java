package com.fm.libcore4all.core.interfaces;

/**
 * Базовый интерфейс для объектов, освобождаемых в фоновом потоке.
 */
public interface IDisposable {

    /**
     * Освободить ресурсы объекта в фоновом потоке.
     */
    void disposeMeInBackThreadAsSafe();

}
