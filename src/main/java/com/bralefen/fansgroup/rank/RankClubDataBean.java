package com.bralefen.fansgroup.rank;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a fans-group rank: the rows, the cursor of the next page (offset) and whether there is
 * one, the most rows the rank shows (max), and the viewer's own place (my).
 */
public class RankClubDataBean extends BaseBean {
    public int offset;
    public boolean more;
    public int max;
    public List<RankClubItemBean> rank = new ArrayList<>();
    public MyRankClubBean my;
}
