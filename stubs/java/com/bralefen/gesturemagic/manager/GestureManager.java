package com.bralefen.gesturemagic.manager;

/**
 * Stand-in for the gesture-recognition SDK (not served by any registry): no model is installed,
 * so the path is empty and no gesture is looked for.
 */
public class GestureManager {
    private static final GestureManager INSTANCE = new GestureManager();

    public static GestureManager getInstanse() {
        return INSTANCE;
    }

    public static String getGestureModelPath() {
        return "";
    }

    public boolean isGestureFind() {
        return false;
    }
}
