package com.bralefen.live.layout.bean;

/**
 * One seat's place in percentages of the screen: x and y offset from its base corner
 * ("top_left" or "bottom_right"), width and height its size.
 */
public class LayoutDetailsBean {

    public String base;
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean zoomable;
    public boolean movable;

    public String getBase() {
        return base;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public boolean isMovable() {
        return movable;
    }
}
