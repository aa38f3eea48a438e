/*
 * Gives the bonus detail list one background color across its recycler, empty and error views, and
 * sets its empty-state text.
 */
package com.bralefen.fansgroup.bonusdetail

import android.content.Context
import android.util.AttributeSet
import com.bralefen.R
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.StringUtils

class FansBonusDetailRecycleViewWrapper : RecyclerListViewWrapper<FansBonusDetailBean, FansBonusDetailBean>{
    constructor(context: Context?) : super(context)
    /**
     * Only this constructor, the one taking attributes as used by layout inflation, applies the
     * styling; the context-only constructor keeps the defaults, and a null context throws here.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val color = context!!.resources!!.getColor(R.color.color_F0F0F0)
        recyclerView.setBackgroundColor(color)
        emptyView.setBackgroundColor(color)
        errorView.setBackgroundColor(color)
        emptyView.setEmptyText(StringUtils.getString(R.string.bonus_detail_empty_tip))
    }
}
