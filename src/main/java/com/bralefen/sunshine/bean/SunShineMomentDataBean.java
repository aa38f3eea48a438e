package com.bralefen.sunshine.bean;

import java.util.List;

/** A page of a moment's sunshine rank: the moment itself, the ranked users, the next page's offset. */
public class SunShineMomentDataBean {
    public SunShineMomentFeedsBean feeds;
    public List<SunShineMomentItemRankBean> rank;
    public boolean more;
    public int offset;
}
