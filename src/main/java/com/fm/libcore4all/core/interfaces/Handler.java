package com.fm.libcore4all.core.interfaces;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * Интерфейс обработчика очереди сообщений.
 */
public interface Handler {
    /**
     * Метод добавления runnable в очередь сообщений handler.
     */
    boolean post(@NonNull Runnable r);

    /**
     * Метод добавления runnable в очередь сообщений handler с задержкой.
     */
    boolean postDelayed(@NonNull Runnable r, long delayMillis);

    /**
     * Метод удаления runnable из очереди сообщений handler.
     */
    void removeCallbacks(@Nullable Runnable r);
}
