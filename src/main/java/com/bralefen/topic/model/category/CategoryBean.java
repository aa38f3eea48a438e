package com.bralefen.topic.model.category;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a category (topic or channel tag): its sections of feeds plus paging data.
 */
public class CategoryBean {
    public String offset;
    public boolean more;
    public List<Feeds> sections;

    public static CategoryBean fromJSON(JSONObject json) {
        CategoryBean bean = new CategoryBean();
        bean.offset = json.optString("offset");
        bean.more = json.optBoolean("more");
        bean.sections = new ArrayList<>();
        JSONArray arr = json.optJSONArray("sections");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                Feeds section = Feeds.fromJSON(arr.optJSONObject(i));
                if (section != null) {
                    bean.sections.add(section);
                }
            }
        }
        return bean;
    }

    /**
     * The feeds of every section, in order.
     */
    public List<BaseFeed> getAllFeeds() {
        List<BaseFeed> all = new ArrayList<>();
        if (sections != null) {
            for (Feeds section : sections) {
                if (section.feeds != null) {
                    all.addAll(section.feeds);
                }
            }
        }
        return all;
    }

    /**
     * Rows to show: with showSection each section's title row (the Feeds itself) comes before its
     * feeds; without it only the feeds.
     */
    public List<Object> getDisplayList(boolean showSection) {
        List<Object> list = new ArrayList<>();
        if (sections != null) {
            for (Feeds section : sections) {
                if (showSection) {
                    list.add(section);
                }
                if (section.feeds != null) {
                    list.addAll(section.feeds);
                }
            }
        }
        return list;
    }

    public static class CategoryBeanParser implements IParser<CategoryBean> {
        @Override
        public CategoryBean parse(JSONObject json) {
            return CategoryBean.fromJSON(json);
        }
    }
}
