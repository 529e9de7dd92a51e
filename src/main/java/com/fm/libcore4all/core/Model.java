/*
 * Holder for one value whose get and set lock on the holder, so threads can share it.
 */
package com.fm.libcore4all.core;

public class Model<T> {
    private T object;

    public Model(T object) {
        setObject(object);
    }

    public synchronized T getObject() {
        return object;
    }

    public synchronized void setObject(T object) {
        this.object = object;
    }
}
