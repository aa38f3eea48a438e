package com.bralefen.audio;

/**
 * One media segment of a local player's play list: its size, rotation, direction and length,
 * and the part of it (range start and end, in ms) that a loop plays.
 */
public class SGPlayerInfoEx {
    private long duration;
    private int width;
    private int height;
    private int rotate;
    private boolean reverse;
    private int rangeStart;
    private int rangeEnd;

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public boolean getReverse() {
        return reverse;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
