package com.bralefen.video.loader;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.network.HttpTask;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;

/**
 * Loading state, destroy flag and listener shared by the video loaders. A failure is passed to the
 * load listener as its message text.
 */
public abstract class BaseVideosDataLoader implements VideosDataLoader {

    protected VideosLoadListener loadListener;
    protected HttpTask requestTask;
    private boolean loading;
    private boolean destroyed;

    @Override
    public void setLoadListener(VideosLoadListener listener) {
        this.loadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected void notifyLoadFailed(boolean enableLoading, int resId) {
        notifyLoadFailedMessage(enableLoading, StringUtils.getString(resId));
    }

    protected void notifyLoadFailedMessage(boolean enableLoading, String message) {
        if (loadListener != null) {
            loadListener.onLoadFailed(message);
        }
    }

    /**
     * Cancels the running request; callbacks that still arrive return at their destroyed check.
     */
    @Override
    public void destroy() {
        destroyed = true;
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
    }

    public interface VideosLoadListener {
        void onVideosLoaded(ArrayList<BaseFeed> videos);

        void onVideosEmpty();

        void onLoadFailed(String message);
    }
}
