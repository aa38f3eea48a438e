/*
 * Builds a PK-style feed from JSON: a background string plus a list of live feeds taken from the
 * "carousel_feeds" array. fromJSON passes each array entry to BaseFeed.fromJSON and keeps only the
 * LiveFeed results.
 */
package com.bralefen.bean.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkFeed2024 extends BaseFeed {
    private PkFeed2024() {
    }

    private List<LiveFeed> carousel_feeds;

    public List<LiveFeed> getCarousel_feeds() {
        return carousel_feeds;
    }

    public String getPk_background() {
        return pk_background;
    }

    private String pk_background;


    public static PkFeed2024 fromJSON(JSONObject json) {
        PkFeed2024 pkFeed2024 = new PkFeed2024();
        // A missing key yields an empty string rather than null.
        pkFeed2024.pk_background = json.optString("pk_background", "");
        JSONArray carousel_feeds  = json.optJSONArray("carousel_feeds");
        List<LiveFeed> list = new ArrayList<>();
        // A missing array counts as length zero, so after fromJSON the list is empty but never
        // null.
        int length = carousel_feeds == null ? 0 : carousel_feeds.length();
        for (int j = 0; j < length; j++) {
            JSONObject liveFeedJSON = carousel_feeds.optJSONObject(j);
            if (liveFeedJSON != null) {
                BaseFeed f = BaseFeed.fromJSON(liveFeedJSON);
                // Entries that BaseFeed.fromJSON turns into any other feed type are dropped; three
                // entries with two live feeds give a list of two.
                if (f instanceof LiveFeed) {
                    list.add((LiveFeed) f);
                }
            }
        }
        pkFeed2024.carousel_feeds = list;
        return pkFeed2024;
    }

    public PkFeed2024(String pk_background, List<LiveFeed> carousel_feeds) {
        this.pk_background = pk_background;
        this.carousel_feeds = carousel_feeds;
    }
}
