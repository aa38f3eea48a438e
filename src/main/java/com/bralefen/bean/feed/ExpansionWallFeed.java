/*
 * Holds the display data for one wall-style feed item, read from the item's nested data object.
 * fromJSON is the only way to create an instance, since the constructor is private. It copies ten
 * string fields and two string lists, and the getters hand those values out as they are.
 */
package com.bralefen.bean.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpansionWallFeed extends BaseFeed {
    private String tip;
    private String background;
    private String backgroundIcon;
    private String avatar;
    private String nickname;//用户名称
    private String gender;
    private String content;
    private String schema;
    private String color;
    private String arrow;
    private List<String> wall;
    private List<String> others;

    private ExpansionWallFeed() {

    }

    /**
     * jsonObject must not be null, because it is dereferenced directly. When it has no data
     * object, every field stays null, including both lists. When it has one, missing strings
     * become empty strings and missing arrays become empty lists.
     */
    public static ExpansionWallFeed fromJSON(JSONObject jsonObject) {
        ExpansionWallFeed expansionWallFeed = new ExpansionWallFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("data");
        if (jsonfeed != null) {
            expansionWallFeed.tip = jsonfeed.optString("tip", "");
            expansionWallFeed.background = jsonfeed.optString("background", "");
            expansionWallFeed.backgroundIcon = jsonfeed.optString("background_icon", "");
            expansionWallFeed.avatar = jsonfeed.optString("avatar", "");
            expansionWallFeed.nickname = jsonfeed.optString("nickname", "");
            expansionWallFeed.gender = jsonfeed.optString("gender", "");
            expansionWallFeed.content = jsonfeed.optString("content", "");
            // The JSON key is scheme, while the field is schema.
            expansionWallFeed.schema = jsonfeed.optString("scheme", "");
            expansionWallFeed.color = jsonfeed.optString("color", "");
            expansionWallFeed.arrow = jsonfeed.optString("arrow", "");
            JSONArray wall = jsonfeed.optJSONArray("wall");
            // len is 0 for a missing array, so the loop is skipped and wall ends up as an empty
            // list; for ["a","b"] it ends up holding "a" and "b".
            int len = wall != null ? wall.length() : 0;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                String str = wall.optString(i, "");
                if (str != null) {
                    list.add(str);
                }
            }
            expansionWallFeed.wall = list;
            JSONArray others = jsonfeed.optJSONArray("others");
            len = others != null ? others.length() : 0;
            // A fresh list is made here so that wall and others never share one instance.
            list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                String str = others.optString(i, "");
                if (str != null) {
                    list.add(str);
                }
            }
            expansionWallFeed.others = list;
        }
        return expansionWallFeed;
    }

    public String getTip() {
        return tip;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getContent() {
        return content;
    }

    public String getSchema() {
        return schema;
    }

    public String getColor() {
        return color;
    }

    public String getArrow() {
        return arrow;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this feed.
     */
    public List<String> getWall() {
        return wall;
    }

    public List<String> getOthers() {
        return others;
    }

}
