package com.bralefen.main.exploretag.video;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;

import java.util.List;

/**
 * The first page of the video tab: its videos, the hot tags and the banner cards above them (each
 * null when not asked for or not answered).
 */
public class VideoDataWithTag {
    public final VideoFeedData feedData;
    public final List<String> tags;
    public final CardBean card;

    public VideoDataWithTag(VideoFeedData feedData, List<String> tags, CardBean card) {
        this.feedData = feedData;
        this.tags = tags;
        this.card = card;
    }
}
