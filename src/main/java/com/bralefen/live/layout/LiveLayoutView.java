package com.bralefen.live.layout;

import android.graphics.Rect;
import android.view.View;

import com.bralefen.video_render.IVideoRenderViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The live picture that a layout places its video views on: its size, the render view that draws
 * each video (by its render position) and the switches the layouts set.
 */
public class LiveLayoutView {

    private final View view;
    private final IVideoRenderViewInterface renderView;
    private boolean showSticker;
    private boolean autoCalcLayoutWhenLandscapeVideo;
    private boolean useManualZorder;
    private boolean mountsStopped;
    private final Map<Integer, Integer> zorders = new HashMap<>();

    public LiveLayoutView(View view, IVideoRenderViewInterface renderView) {
        this.view = view;
        this.renderView = renderView;
    }

    public int getViewWidth() {
        return view.getWidth();
    }

    public int getViewHeight() {
        return view.getHeight();
    }

    /** Places the video drawn at render position pos in rect; zorder orders it when manual. */
    public void setViewLayoutAndZorder(int pos, Rect rect, int zorder) {
        zorders.put(pos, useManualZorder ? zorder : pos);
        if (renderView != null) {
            renderView.setViewLayout(pos, rect);
        }
    }

    public void setShowSticker(boolean showSticker) {
        this.showSticker = showSticker;
    }

    public void setAutoCalcLayoutWhenLandscapeVideo(boolean autoCalc) {
        this.autoCalcLayoutWhenLandscapeVideo = autoCalc;
    }

    public void setUseManualZorder(boolean useManualZorder) {
        this.useManualZorder = useManualZorder;
    }

    /** The mounts (entry animations) stop on this picture. */
    public void stopMounts() {
        mountsStopped = true;
    }
}
