package com.welsatix.utils;

/** A rectangle given by its origin and size (x, y, width, height); equal when all four are. */
public class MTArea implements Cloneable {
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

    @Override
    public MTArea clone() throws CloneNotSupportedException {
        return (MTArea) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MTArea)) {
            return false;
        }
        MTArea other = (MTArea) obj;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
