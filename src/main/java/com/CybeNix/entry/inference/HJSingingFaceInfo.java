/*
 * Face box (x, y, width, height) plus five landmark points, passed with each pushed video frame.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingFaceInfo {
    public float x;
    public float y;
    public float width;
    public float height;
    public float[] pointX = new float[5];
    public float[] pointY = new float[5];
}
