/*
 * Contract for paged video sources: load more, refresh, listen, destroy.
 */
package com.bralefen.video.loader;

public interface VideosDataLoader {
    void loadMore();
    void setLoadListener(BaseVideosDataLoader.VideosLoadListener listener);
    void refresh();
    void destroy();
}
