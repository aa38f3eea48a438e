package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's native entry points: the last accelerometer values handed to
 * the engine are kept for Cocos2dxHelper.
 */
public final class Cocos2dxCore {
    static volatile float[] lastAccel;

    private Cocos2dxCore() {
    }

    public static void onSensorChanged(float x, float y, float z, long timestamp) {
        lastAccel = new float[]{x, y, z};
    }
}
