package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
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

    /** The bar room's link, as its RenderManager drives it: the view drawn on top of the pictures. */
    void enableTopRenderView(TextureView view);

    /** Whether the local camera's picture is sent, and whether it is captured at all. */
    void muteLocalVideoStream(boolean mute, boolean disableCapture);

    /** The link engine whose remote streams the view draws (null when the link ends). */
    void setLinkHostInEngine(QHLiveCloudHostInEngine engine);

    /** Stops every live item. */
    void stopLive();

    void setViewLayout(int pos, Rect rect);

    void setLiveVisibleByPos(int pos, boolean visible);

    void setMute(boolean mute);

    /** A face effect (its folder) on the local picture, with its gift info and liquify settings. */
    void showFaceU(String path, IGiftInfo giftInfo, String liquify, boolean loop, int index);

    void dismissFaceU(boolean keepLast);

    /** A scene effect (its folder) on the local picture. */
    void showFaceUEffect(String path, IGiftInfo giftInfo, boolean loop, int index);

    void dismissFaceUEffect();

    /** The size of a remote user's stream. */
    void setSurfaceSize(String uid, int width, int height);

    /** The surface that the remote stream is decoded into, at fps frames a second. */
    void setLiveSurface(SurfaceTexture surface, int width, int height, int fps);
    /** The link form: the item is added with its video hidden when disableVideo is set. */
    default void addLive(RenderItemInfo item, int index, Rect area, boolean fullScreen, boolean disableVideo) {
        item.disableVideo = disableVideo;
        addLive(item, index, area, fullScreen);
    }

    // The members below are the link-mic ones (LinkMicStreamController); the engine that draws
    // them is not rebuilt, so by default they draw nothing.

    default void removeLiveByUid(String uid, int position) {
    }


    /** The link engine that the remote players and the local publisher use (null detaches it). */
    default void setLinkHostInEngine(IRtcEngine engine) {
    }

    default void setLiveVideoSize(int width, int height) {
    }

    default void setLiveVisibleByUid(String uid, boolean visible) {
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

    /** A picture behind the room's videos (a party room's background); null takes it off. */
    default void setBackgroundImage(android.graphics.Bitmap bitmap) {
    }

    default void removeBackgroundImage() {
    }

    // The AR red packet's members (LiveARRedPacket): the engine's scan and camera layers are not
    // rebuilt, so by default the scan finds nothing and the layers keep their places.

    /** Starts (with the scan's config) or stops the AR red packet scan over the camera. */
    default void showArRedpacket(boolean show, String config, IVideoRenderArRedpacketListener listener) {
    }

    default int getSurfaceWidth() {
        return 0;
    }

    default int getSurfaceHeight() {
        return 0;
    }

    /** Whether the items are drawn in the order that setViewLayoutAndZorder gives. */
    default void setUseManualZorder(boolean manual) {
    }

    /** Whether picture gifts are drawn over the live (off while only the video shows). */
    default void setShowPngGift(boolean show) {
    }

    /** The item at pos gets rect and its drawing order. */
    default void setViewLayoutAndZorder(int pos, Rect rect, int zorder) {
        setViewLayout(pos, rect);
    }

}
