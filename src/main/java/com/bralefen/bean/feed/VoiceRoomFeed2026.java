/*
 * Holds a PK background value and a carousel of live-room feeds filtered out of a JSON payload.
 * fromJSON fills both fields from JSON through the private constructor, while the public
 * constructor takes them ready-made.
 */
package com.bralefen.bean.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceRoomFeed2026 extends BaseFeed {

    //pk背景
    private String pk_background;

    //轮播列表
    private List<LiveFeed> carousel_feeds;


    public List<LiveFeed> getCarousel_feeds() {
        return carousel_feeds;
    }


    public String getPk_background() {
        return pk_background;
    }

    private VoiceRoomFeed2026() {
    }

    /**
     * json must be non-null, because it is read without a check. A missing background becomes "",
     * and a missing or empty array yields an empty list, never null.
     */
    public static VoiceRoomFeed2026 fromJSON(JSONObject json) {
        VoiceRoomFeed2026 voiceRoomFeed2026 = new VoiceRoomFeed2026();
        voiceRoomFeed2026.pk_background =  json.optString("pk_background","");

        JSONArray jsonArray =  json.optJSONArray("carousel_feeds");
        List<LiveFeed> carousel_feeds_temp = new ArrayList<>();

        if(jsonArray != null){
            int len = jsonArray.length();
            JSONObject jsonObject = null;
            BaseFeed baseFeed = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                if(jsonObject != null){
                    // Each element goes through the generic BaseFeed factory. Only results that
                    // are LiveFeed instances and pass isVoiceRoomFeed are kept; null entries and
                    // other feed types are dropped without notice.
                    baseFeed = BaseFeed.fromJSON(jsonObject);
                    if(baseFeed instanceof LiveFeed ){
                        LiveFeed liveFeed = ((LiveFeed) baseFeed);
                        if(isVoiceRoomFeed(liveFeed)){
                            carousel_feeds_temp.add(liveFeed);
                        }
                    }

                }
            }
        }
        voiceRoomFeed2026.carousel_feeds = carousel_feeds_temp;
        return voiceRoomFeed2026;
    }

    /**
     * Accepts a feed whose feed_style equals 2 or whose isPRoom flag is set; either condition
     * alone is enough.
     */
    private static boolean isVoiceRoomFeed(LiveFeed liveFeed){
        if(liveFeed.feed_style == 2 || liveFeed.isPRoom){
            return true;
        }else{
            return false;
        }
    }


    public VoiceRoomFeed2026(String pk_background, List<LiveFeed> carousel_feeds) {
        this.pk_background = pk_background;
        this.carousel_feeds = carousel_feeds;
    }
}
