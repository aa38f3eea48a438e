package com.bralefen.bean.tv;

import com.bralefen.bean.AuchorBean;

import java.util.List;

/**
 * A host in a TV room's program list: the host, the start time of the show (seconds), its category,
 * the channel icon shown beside it and up to three labels.
 */
public class TvAuchorBean extends AuchorBean {
    /** Start of the show, in seconds. */
    public long startime;
    public String live_cate;
    public String icon;
    public List<String> labels;
}
