package com.bytedance.labcv.effectsdk;

import android.content.Context;

/**
 * Stand-in for the beauty effect SDK's render manager (a native, licensed SDK that is not in the
 * build): its library loads, but init refuses every model and licence (-1), so no effect runs and
 * no frame is processed.
 */
public class RenderManager {
    public static void loadLib() {
    }

    public int init(Context context, String modelPath, String licensePath, String cachePath,
                    boolean useBuiltinSensor, boolean useTextureOes, int effectMode) {
        return -1;
    }

    public void set3Buffer(boolean use3Buffer) {
    }

    public boolean processTexture(int srcTexture, int dstTexture, int width, int height,
                                  BytedEffectConstants.Rotation rotation, long timestamp) {
        return false;
    }

    public int setComposerNodes(String[] nodes) {
        return -1;
    }

    public int updateComposerNodes(String node, String key, float value) {
        return -1;
    }

    public boolean setFilter(String filterPath) {
        return false;
    }

    public boolean updateIntensity(int intensityType, float intensity) {
        return false;
    }

    public void release() {
    }
}
