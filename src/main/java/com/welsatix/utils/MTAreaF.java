package com.welsatix.utils;

/**
 * A rectangle in float units (x, y, width, height), used as a part of the unit square: the full
 * area is (0, 0, 1, 1).
 */
public class MTAreaF {
    private float x;
    private float y;
    private float width;
    private float height;

    public MTAreaF(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** True for the whole unit square (0, 0, 1, 1). */
    public boolean isFullArea() {
        return x == 0f && y == 0f && width == 1f && height == 1f;
    }
}
