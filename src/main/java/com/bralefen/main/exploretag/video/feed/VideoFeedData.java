package com.bralefen.main.exploretag.video.feed;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of a video list: its feeds, the cursor of the next page and whether one follows.
 */
public class VideoFeedData {
    public String offset;
    public boolean more;
    public Feeds feeds;

    /** The feeds of the page. */
    public static class Feeds {
        public List<BaseFeed> data;
    }

    /** Reads a page: "offset", "more" and the feeds under "feeds" / "data". */
    public static class VideoFeedDataParser implements IParser<VideoFeedData> {
        @Override
        public VideoFeedData parse(JSONObject json) {
            VideoFeedData page = new VideoFeedData();
            page.offset = json.optString("offset");
            page.more = json.optBoolean("more");
            JSONObject feeds = json.optJSONObject("feeds");
            if (feeds != null) {
                page.feeds = new Feeds();
                page.feeds.data = FocusData.parseFeeds(feeds.optJSONArray("data"));
            }
            return page;
        }
    }
}
