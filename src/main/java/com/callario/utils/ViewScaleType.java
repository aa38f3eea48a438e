package com.callario.utils;

/** How an image is fitted into its view when it is decoded to the view's size. */
public enum ViewScaleType {
    /** The whole image fits inside the view (one side may be smaller). */
    FIT_INSIDE,
    /** The image covers the view (one side may be cut). */
    CROP
}
