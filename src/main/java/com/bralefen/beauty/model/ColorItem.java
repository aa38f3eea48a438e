package com.bralefen.beauty.model;

/**
 * A colour choice of a makeup item: its title and the red, green and blue values (0..1) that go
 * into the node's R, G, B keys.
 */
public class ColorItem {
    private final int title;
    private final float red;
    private final float green;
    private final float blue;

    public ColorItem(int title, float red, float green, float blue) {
        this.title = title;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getTitle() {
        return title;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }
}
