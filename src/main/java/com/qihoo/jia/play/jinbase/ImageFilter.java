/*
 * Integer codes naming the filter kinds, default and tone-curve.
 */
package com.qihoo.jia.play.jinbase;

public class ImageFilter {

    // type
    public static final int TypeDefault = 0;
    public static final int TypeToneCurve = 1;

}
