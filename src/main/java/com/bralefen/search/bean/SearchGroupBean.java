package com.bralefen.search.bean;

import java.util.List;

/**
 * One group that a search found, as SearchGroupViewHolder shows it: its id (the group chat is opened
 * with it), name, avatar, member count text and up to three tags.
 */
public class SearchGroupBean {

    public String gid;

    public String gname;

    public String avatar;

    public String total;

    public List<String> tags;
}
