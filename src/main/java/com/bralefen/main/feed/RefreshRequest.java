package com.bralefen.main.feed;

/** A page request of a list: its page and kind, and the callback that takes the page back. */
public class RefreshRequest {
    public final int pageIndex;
    public final int refreshType;
    public final RecyclerListViewWrapper.RefreshCallback<?, ?> callback;

    public RefreshRequest(int pageIndex, int refreshType, RecyclerListViewWrapper.RefreshCallback<?, ?> callback) {
        this.pageIndex = pageIndex;
        this.refreshType = refreshType;
        this.callback = callback;
    }
}
