/*
 * A fans-group list wrapper for gift-rank data, used for both type parameters. Only the
 * two-argument constructor calls initList, so only wrappers built with attributes get the list
 * background and over-scroll setting.
 */
package com.bralefen.fansgroup.grouplist.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.ranklist.bean.RankGiftDataBean;

public class FansGroupScoreRecyclerViewWrapper extends FansGroupBaseRecyclerViewWrapper<RankGiftDataBean, RankGiftDataBean> {

    public FansGroupScoreRecyclerViewWrapper(Context context) {
        super(context);
    }

    public FansGroupScoreRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        initList();
    }
}
