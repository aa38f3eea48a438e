package com.bralefen.guard.model;

import java.util.List;

/** A page of the arena ranking. */
public class ArenaHomeBean {
    public List<ArenaRankListBean> list;
    public boolean more;
    public String offset;
}
