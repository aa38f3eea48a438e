package com.welsatix.utils;

/** A width and height in pixels. */
public class MTSize {

    public int mWidth;
    public int mHeight;

    public MTSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Takes the other's width and height; null leaves them. */
    public void set(MTSize other) {
        if (other != null) {
            mWidth = other.mWidth;
            mHeight = other.mHeight;
        }
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
