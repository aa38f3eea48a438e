package com.bralefen.video_render.widget;

import android.graphics.Bitmap;

import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.engine.TargetScreenSurface;

/**
 * Stand-in for the render engine's virtual-PK widget: the fight scene with its banner, blood and
 * anger bars, drop-blood numbers and skill images. The engine is not in the build: the widget
 * keeps what it is told (scene, bars, banner state) and draws nothing.
 */
public class VirtualPKWidget extends LiveWidget {
    private final IGift3DBaseListener listener;
    private String scenePath;
    private boolean bannerVisible;
    private boolean pkFlag;
    private Bitmap invadeBitmap;
    private float bloodPct;
    private float mirrorBloodPct;

    public VirtualPKWidget(IGift3DBaseListener listener, int zOrder) {
        super((String) null);
        setZorder(zOrder);
        this.listener = listener;
    }

    public void show(String path, Bitmap bgBitmap, Bitmap iconBitmap, Bitmap swornWindowBitmap, Bitmap bgLocalBitmap,
                     String bgIconPath, float[] mirrorBarA, float[] barA, float mirrorBloodPct, float bloodPct,
                     float[] mirrorBarB, float[] barB, float mirrorAngerPct, float angerPct,
                     float x, float y, float width, float height, IGift3DBaseListener sceneListener,
                     TargetScreenSurface surface) {
        scenePath = path;
        invadeBitmap = bgLocalBitmap;
        bannerVisible = true;
        updateProgress(mirrorBarA, barA, mirrorBloodPct, bloodPct, mirrorBarB, barB, mirrorAngerPct, angerPct);
    }

    public void updateProgress(float[] mirrorBarA, float[] barA, float mirrorBloodPct, float bloodPct,
                               float[] mirrorBarB, float[] barB, float mirrorAngerPct, float angerPct) {
        this.mirrorBloodPct = mirrorBloodPct;
        this.bloodPct = bloodPct;
    }

    public void updateInvadeBitmap(Bitmap bitmap) {
        invadeBitmap = bitmap;
    }

    public void showDropBlood(Bitmap left, Bitmap right) {
    }

    public void setShakeProgress(float left, float right) {
    }

    public void playSkillImage(int isMirror, int x, int y, String imagePath) {
    }

    public void setBannerVisible(boolean visible) {
        bannerVisible = visible;
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    public void setPkFlag(boolean pkFlag) {
        this.pkFlag = pkFlag;
    }

    public void refresh(TargetScreenSurface surface, boolean isMute, boolean show) {
        setAudioMute(isMute);
    }

    /** Ends the fight scene; with notify its listener hears the stop event (-66666). */
    public void stop(boolean notify) {
        scenePath = null;
        bannerVisible = false;
        if (notify && listener != null) {
            listener.onNotify(-66666, -1, "");
        }
    }
}
