package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.widget.FrameLayout;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Written for the build: the first commit lacks it. A feed's cell of a staggered list: its picture;
 * a tap tells the listener.
 */
public class FeedGridView extends FrameLayout {

    /** How a cell shows its feed; the lists that name none take DEFAULT. */
    public static class ShowConfig {
        public static final ShowConfig DEFAULT = new ShowConfig();
        /** The explore video list's cells. */
        public static final ShowConfig VIDEO = new ShowConfig();
        /** The explore nearby list's cells. */
        public static final ShowConfig NEARBY = new ShowConfig();
    }

    private final SimpleDraweeView imageView;
    private BaseFeed feed;

    private StaggeredViewListener listener;
    /** Set when the cell is a row of the focus room's list (collectionnew/LiveFeedHolder). */
    private boolean inFocusRoom;

    public FeedGridView(Context context) {
        this(context, null);
    }

    public FeedGridView(Context context, StaggeredViewListener listener) {
        super(context);
        this.listener = listener;
        imageView = new SimpleDraweeView(context);
        imageView.setAspectRatio(1f);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (FeedGridView.this.listener != null && feed instanceof BaseFocusFeed) {
                FeedGridView.this.listener.onFeedClick(v, (BaseFocusFeed) feed);
            }
        });
    }

    public void setListener(StaggeredViewListener listener) {
        this.listener = listener;
    }

    public void setInFocusRoom(boolean inFocusRoom) {
        this.inFocusRoom = inFocusRoom;
    }

    public void bindFeed(BaseFeed feed, ShowConfig config) {
        this.feed = feed;
        imageView.setImageURI(feed instanceof BaseFocusFeed ? ((BaseFocusFeed) feed).image : null);
    }
}
