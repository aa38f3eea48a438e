package com.bralefen.xiehou.bean;

import java.util.List;

/** The meet list: the cards and how many matches the user has left. */
public class MeetListBean {
    public long leftTimes;
    public List<FeedCardBean> feeds;
}
