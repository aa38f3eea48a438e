package com.bralefen.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of a user's achievement medals (AchievementWall.MEDAL_LIST): each medal's name and icon.
 */
public class AchievementMedalListBean extends BaseBean {
    public List<Medal> list;

    /** One medal of the wall. */
    public static class Medal {
        public String name;
        public String icon;
    }
}
