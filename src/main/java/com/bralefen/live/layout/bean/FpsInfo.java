package com.bralefen.live.layout.bean;

import org.json.JSONObject;

/**
 * Video stream setting of a link seat: frame size, frame rate and bit rate, as the room layout
 * ("stream" object) or the link setting gives it. The RTC engine is configured with it.
 */
public class FpsInfo {

    private int width;
    private int height;
    private int fps;
    private int rate;

    public FpsInfo() {
    }

    /** Reads width, height, fps and rate from a "stream" object; missing keys give 0. */
    public FpsInfo(JSONObject json) {
        if (json != null) {
            width = json.optInt("width");
            height = json.optInt("height");
            fps = json.optInt("fps");
            rate = json.optInt("rate");
        }
    }

    /** A usable setting has a frame size and a frame rate. */
    public boolean isValid() {
        return width > 0 && height > 0 && fps > 0;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /** Whether other gives the same size, frame rate and bit rate. */
    public boolean sameFpsInfo(FpsInfo other) {
        return other != null && width == other.width && height == other.height && fps == other.fps && rate == other.rate;
    }

    @Override
    public String toString() {
        return "FpsInfo{width=" + width + ", height=" + height + ", fps=" + fps + ", rate=" + rate + '}';
    }
}
