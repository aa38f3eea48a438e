/*
 * Extends the simple item callback so that completion, error, info and size-change events for this
 * item also reach the plugin's video render listener. Each override runs the base behaviour first.
 * For example, the item's size and the plugin's layout are updated before the listener hears of a
 * size change.
 */
package com.bralefen.video_render;

class VideoRenderItemCallbackMain extends VideoRenderItemCallbackSimple {
    VideoRenderItemCallbackMain(int index, VideoRenderSurfaceViewPlugin plugin, IVideoRenderItem item) {
        super(index, plugin, item);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // The listener is fetched on every event; when none is set, the event ends after the base
        // handling.
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onError(int what, long extra) {
        super.onError(what, extra);
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onError(what, extra);
        }
    }

    @Override
    public void onInfo(int what, long extra) {
        super.onInfo(what, extra);
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onInfo(what, extra);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        IVideoRenderListener listener = plugin.getVideoRenderListener();
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }
}
