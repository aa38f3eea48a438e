package com.bralefen.video_render.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.ISurfaceHolderCallBack;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

/**
 * Stand-in for the render engine's camera view (the engine is not rebuilt): a plain view that
 * keeps the items it is given and draws nothing; no frame ever arrives, so its listener hears
 * nothing.
 */
public class VideoRenderView extends View implements IVideoRenderViewInterface {
    private IVideoRenderListener listener;
    private RenderItemInfo live;

    public VideoRenderView(Context context) {
        super(context);
    }

    public VideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void setRenderListener(IVideoRenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLiveMirror(boolean mirror) {
    }

    @Override
    public void setBeauty(float whiten, float smooth, float faceThin, float eyeBig) {
    }

    @Override
    public void setBeauty(float smooth, float bright, float slim, float whiten, float nose, float strength) {
    }

    @Override
    public void setAuxFilter(String filterPath, int index) {
    }

    @Override
    public void setPreViewAuxFilter(Rect bounds, String filterPath, int index) {
    }

    /** Draws nothing into the view; only passes on when its texture becomes available. */
    @Override
    public void setOtherRenderView(TextureView view, ISurfaceHolderCallBack callBack) {
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                callBack.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void showOtherLiveScreen(Rect bounds) {
    }

    @Override
    public void setPreviewVisibleByPos(int pos, boolean visible, boolean animate) {
    }

    @Override
    public void addLive(RenderItemInfo item, int index, Rect area, boolean fullScreen) {
        live = item;
    }

    @Override
    public void removeLiveByPos(int index, int position) {
        live = null;
    }

    @Override
    public void stopCamera() {
    }

    @Override
    public void stopLive(int index) {
        live = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void enableTopRenderView(TextureView view) {
    }

    @Override
    public void muteLocalVideoStream(boolean mute, boolean disableCapture) {
    }

    @Override
    public void setLinkHostInEngine(QHLiveCloudHostInEngine engine) {
    }

    @Override
    public void stopLive() {
        live = null;
    }

    @Override
    public void setViewLayout(int pos, Rect rect) {
    }

    @Override
    public void setLiveVisibleByPos(int pos, boolean visible) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void showFaceU(String path, IGiftInfo giftInfo, String liquify, boolean loop, int index) {
    }

    @Override
    public void dismissFaceU(boolean keepLast) {
    }

    @Override
    public void showFaceUEffect(String path, IGiftInfo giftInfo, boolean loop, int index) {
    }

    @Override
    public void dismissFaceUEffect() {
    }

    @Override
    public void setSurfaceSize(String uid, int width, int height) {
    }

    @Override
    public void setLiveSurface(SurfaceTexture surface, int width, int height, int fps) {
    }
}
