package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.fansgroup.rank.RankClubDataBean;

/** The paged list of the group rank's jinku tab (see FansGroupScoreRecyclerViewWrapper). */
public class FansGroupJinkuRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> {

    public FansGroupJinkuRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupJinkuRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }
}
