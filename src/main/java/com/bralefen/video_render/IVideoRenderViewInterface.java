package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.rtc.IRtcEngine;

/**
 * A view that the render engine draws into: the local camera pushed live (addLive) with its
 * mirror and beauty settings, its lifecycle and its listener.
 */
public interface IVideoRenderViewInterface {
    void init(Activity activity);

    void setRenderListener(IVideoRenderListener listener);

    void setLiveMirror(boolean mirror);

    void setBeauty(float whiten, float smooth, float faceThin, float eyeBig);

    /** The preview dialogs' form: the five beauty levels and the overall strength they are taken at. */
    void setBeauty(float smooth, float bright, float slim, float whiten, float nose, float strength);

    /** The filter (its file) on the pushed picture, with its index in the panel. */
    void setAuxFilter(String filterPath, int index);

    /** The filter on the preview of a second render view, drawn within bounds. */
    void setPreViewAuxFilter(Rect bounds, String filterPath, int index);

    /** A second view (a dialog's camera preview) that the engine draws into; callBack hears when it can. */
    void setOtherRenderView(TextureView view, ISurfaceHolderCallBack callBack);

    /** Shows the unfiltered picture in the second render view, within bounds. */
    void showOtherLiveScreen(Rect bounds);

    void setPreviewVisibleByPos(int pos, boolean visible, boolean animate);

    void addLive(RenderItemInfo item, int index, Rect area, boolean fullScreen);

    void removeLiveByPos(int index, int position);

    void stopCamera();

    void stopLive(int index);

    void onPause();

    void onResume();

    /** The link form: the item is added with its video hidden when disableVideo is set. */
    default void addLive(RenderItemInfo item, int index, Rect area, boolean fullScreen, boolean disableVideo) {
        item.disableVideo = disableVideo;
        addLive(item, index, area, fullScreen);
    }

    // The members below are the link-mic ones (LinkMicStreamController); the engine that draws
    // them is not rebuilt, so by default they draw nothing.

    /** Shows a face effect (its file, the gift it came with, its liquify setting) on the picture. */
    default void showFaceU(String path, GiftEffectModel gift, String liquifyInfo, boolean keep, int giftType) {
    }

    default void dismissFaceU(boolean hideVideo) {
    }

    default void removeLiveByUid(String uid, int position) {
    }

    /** The surface the link engine's camera frames go to (null detaches it). */
    default void setLiveSurface(SurfaceTexture surface, int width, int height, int fps) {
    }

    /** The link engine that the remote players and the local publisher use (null detaches it). */
    default void setLinkHostInEngine(IRtcEngine engine) {
    }

    default void setLiveVideoSize(int width, int height) {
    }

    default void setLiveVisibleByUid(String uid, boolean visible) {
    }

    default void muteLocalVideoStream(boolean mutePublish, boolean hidePreview) {
    }

    default void setMute(boolean mute) {
    }

    default void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener) {
    }

    default void switchCamera() {
    }

    /** The render view starts on the front camera. */
    default boolean isFrontCamera() {
        return true;
    }

    default void setBackgroundGradient(int[] colors, float[] positions) {
    }

    default void removeBackgroundGradient() {
    }

    default void setSurfaceSize(String uid, int width, int height) {
    }
}
