package com.bralefen.ogre;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;

/**
 * Stand-in for the 3D effect controller of the Ogre engine. The engine's native library is not in
 * the build, so nothing is drawn: the controller keeps the surface it is given, and every effect it
 * is asked to show ends at once as failed (the callback hears onEffectFailed).
 */
public class Ogre3DController {

    private static final Ogre3DController INSTANCE = new Ogre3DController();

    private TargetScreenSurface targetSurface;

    public static Ogre3DController getInstance() {
        return INSTANCE;
    }

    public void setTargetSurface(TargetScreenSurface surface) {
        targetSurface = surface;
    }

    public TargetScreenSurface getTargetSurface() {
        return targetSurface;
    }

    public void showVirtualEffect(RenderGiftInfo renderInfo, EffectAnimCallback callback,
                                  AnimCaptureCallback captureCallback, boolean useOgre, boolean landscape) {
        fail(callback);
    }

    public void showVirtualPk(RenderGiftInfo renderInfo, EffectAnimCallback callback,
                              AnimCaptureCallback captureCallback, boolean useOgre, boolean landscape) {
        fail(callback);
    }

    public void show3DGiftEffect(RenderGiftInfo renderInfo, EffectAnimCallback callback,
                                 AnimCaptureCallback captureCallback, boolean useOgre) {
        fail(callback);
    }

    public void showBuffEffect(GiftEffectModel effectModel, EffectAnimCallback callback, boolean landscape) {
        fail(callback);
    }

    public void stopBuffEffect() {
    }

    public void stopGift() {
    }

    public void release() {
        targetSurface = null;
    }

    /** The engine is not loaded; the controller only keeps the switches below. */
    public void init() {
    }

    private boolean mirror;
    private boolean effectEnabled;

    /** Whether a linking user's camera picture is mirrored. */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** The scene's multi-link layout (host and link room); the stand-in draws no scene. */
    public void setMultiLinkMode(boolean multiLink, String hostUid, String linkRoomId) {
    }

    public boolean isMirror() {
        return mirror;
    }

    /** Turns the 3D (AR) effect of a camera widget on its surface on or off; nothing is drawn. */
    public void enableEffect(boolean enable, LiveCameraEffectWidget widget, TargetScreenSurface surface) {
        effectEnabled = enable;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    /** The AR background of a camera widget changed; with no engine nothing is redrawn. */
    public void updateArBackground(LiveCameraEffectWidget widget, TargetScreenSurface surface, boolean force) {
    }

    private static void fail(EffectAnimCallback callback) {
        if (callback != null) {
            callback.onEffectFailed();
        }
    }
}
