package com.welsatix.utils;

/** A width and height with fractions, e.g. for normalising face points. */
public class MTSizeF {

    public float mWidth;
    public float mHeight;

    public MTSizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }
}
