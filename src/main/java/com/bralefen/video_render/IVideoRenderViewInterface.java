package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.Rect;

/**
 * A view that the render engine draws into: the local camera pushed live (addLive) with its
 * mirror and beauty settings, its lifecycle and its listener.
 */
public interface IVideoRenderViewInterface {
    void init(Activity activity);

    void setRenderListener(IVideoRenderListener listener);

    void setLiveMirror(boolean mirror);

    void setBeauty(float whiten, float smooth, float faceThin, float eyeBig);

    void addLive(RenderItemInfo item, int index, Rect area, boolean fullScreen);

    void removeLiveByPos(int index, int position);

    void stopCamera();

    void stopLive(int index);

    void onPause();

    void onResume();
}
