package com.qihoo.livecloud.view.elgcore.effectshader;

/** Stand-in for the SDK's GL drawer of picture-quality effects; it knows no LUT effect and draws nothing. */
public class QHVCEditQualityDrawer {

    public static boolean isLutShader(int type) {
        return false;
    }

    public void draw(QHVCEditQualityEffect effect, int textureId, int width, int height, int flag) {
    }
}
