package com.welsatix.utils;

/** A rectangle given by its origin and size (x, y, width, height). */
public class MTArea {
    private int x;
    private int y;
    private int width;
    private int height;

    public MTArea(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MTSize getSize() {
        return new MTSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
