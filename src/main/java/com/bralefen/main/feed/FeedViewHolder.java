package com.bralefen.main.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of every row of the feed lists (RecyclerListViewWrapper.RefreshAdapter, ListAdapter).
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {

    public FeedViewHolder(View itemView) {
        super(itemView);
    }

    /** With the tag that a list gives its rows for its time log; no row reads it back. */
    public FeedViewHolder(View itemView, String tag) {
        super(itemView);
    }

    /** When the row last came on screen (markShowTime), for the show duration reports. */
    private long showTime;

    public void markShowTime() {
        showTime = System.currentTimeMillis();
    }

    public long getShowTime() {
        return showTime;
    }

    /** markShowTime under the name the topic list calls. */
    public void updateAttachTime() {
        markShowTime();
    }

    /** getShowTime under the name the topic list calls. */
    public long getAttachTime() {
        return getShowTime();
    }
}
