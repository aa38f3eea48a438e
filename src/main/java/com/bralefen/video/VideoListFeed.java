package com.bralefen.video;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

import java.util.List;

/** A page of a video list: its feeds, the cursor of the next page and whether there is one. */
public class VideoListFeed {
    public String offset;
    public boolean more;
    public List<BaseFeed> list;

    /** Reads "offset", "more" and the feeds under "list". */
    public static class Parser implements IParser<VideoListFeed> {
        @Override
        public VideoListFeed parse(JSONObject json) {
            VideoListFeed page = new VideoListFeed();
            page.offset = json.optString("offset");
            page.more = json.optBoolean("more");
            page.list = FocusData.parseFeeds(json.optJSONArray("list"));
            return page;
        }
    }
}
