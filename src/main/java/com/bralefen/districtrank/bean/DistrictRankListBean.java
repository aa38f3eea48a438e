package com.bralefen.districtrank.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/** A district's ranking: its title, the ranked anchors and the user's own row. */
public class DistrictRankListBean extends BaseBean {
    public String locationtext;
    public List<DistrictRankBean> list;
    public DistrictRankBean my;
}
