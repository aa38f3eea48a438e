package com.bralefen.fansgroup.fanslistnew;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.RankClubDataBean;

/** The paged list of a fans rank (members of one group ranked by score or contribution). */
public class FansRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> {

    public FansRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }
}
