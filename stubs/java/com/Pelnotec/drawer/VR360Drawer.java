package com.Pelnotec.drawer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the render engine's 360-degree panorama drawer: it is started and stopped, keeps
 * no background image and draws nothing.
 */
public class VR360Drawer {
    public VR360Drawer(Context context, Object surface) {
    }

    public void startRender() {
    }

    public void stopRender() {
    }

    public void setBgImage(Bitmap bitmap) {
    }

    public void draw() {
    }
}
