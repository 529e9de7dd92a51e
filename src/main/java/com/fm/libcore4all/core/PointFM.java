/*
 * Once built the pair cannot change, since no setters exist; a new value needs a new instance.
 */
package com.fm.libcore4all.core;

/**
 * A pair of coordinates, also used as a width and height.
 */
public class PointFM {
    private double x;
    private double y;

    public PointFM(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
