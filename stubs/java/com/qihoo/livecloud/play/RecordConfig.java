package com.qihoo.livecloud.play;

/** The player SDK's recording settings: the size of the recorded picture. */
public class RecordConfig {
    private int width;
    private int height;

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }
}
