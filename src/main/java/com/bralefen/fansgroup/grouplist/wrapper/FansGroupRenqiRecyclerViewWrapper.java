package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.fansgroup.rank.RankClubDataBean;

/** The paged list of the group rank's renqi tab (see FansGroupScoreRecyclerViewWrapper). */
public class FansGroupRenqiRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> {

    public FansGroupRenqiRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupRenqiRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }
}
