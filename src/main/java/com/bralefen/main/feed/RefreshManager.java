package com.bralefen.main.feed;

/**
 * The kinds of page request a list's loader is asked for, and the data a request brings back.
 */
public class RefreshManager {
    /** A first page: a refresh. */
    public static final int TYPE_REFRESH = 0;
    /** A next page. */
    public static final int TYPE_LOAD_MORE = 1;

    /** The pages of a list: the first page and the next page last loaded. */
    public static class RefreshData<H, F> {
        public H headData;
        public F footData;
    }
}
