package com.utils.array;

/**
 * A frame buffer that goes round between a producer and a detector: the image bytes, the time of
 * the frame, the rotation the detector has to apply and, when hasMatrix, its texture matrix.
 */
public class ByteInfo {
    public byte[] data;
    public long start_time;
    public int nImgRotate;
    public boolean hasMatrix;
    public final float[] matrix = new float[16];

    public ByteInfo(int size) {
        data = new byte[size];
    }
}
