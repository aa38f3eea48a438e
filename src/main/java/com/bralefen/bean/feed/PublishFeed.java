package com.bralefen.bean.feed;

/**
 * A row of a feed list that shows a dynamic the user is publishing (type {@link #TYPE_PUBLISH}):
 * the task's id and media kind, its upload progress and state.
 */
public class PublishFeed extends BaseFeed {
    public String pubId;
    /** The media kind of the task: 1 a video, 2 pictures, 0 text only. */
    public int pubType;
    public int progress;
    public int state;
    /** The row was taken out of its list. */
    public boolean deleted;

    public PublishFeed() {
        type = TYPE_PUBLISH;
    }
}
