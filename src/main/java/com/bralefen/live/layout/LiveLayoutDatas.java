package com.bralefen.live.layout;

import android.view.View;

import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

/** What a layout places: the live picture, its video views and the seat layout the room sent. */
public class LiveLayoutDatas {

    public LiveLayoutView liveView;
    private List<LinkVideoView> videoViews;
    private LiveMicLayoutBean micLayout;
    private View anchorView;

    public List<LinkVideoView> getVideoViews() {
        return videoViews;
    }

    public void setVideoViews(List<LinkVideoView> videoViews) {
        this.videoViews = videoViews;
    }

    public LiveMicLayoutBean getMicLayout() {
        return micLayout;
    }

    public void setMicLayout(LiveMicLayoutBean micLayout) {
        this.micLayout = micLayout;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }
}
