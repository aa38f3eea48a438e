package com.bralefen.video_render.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;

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
}
