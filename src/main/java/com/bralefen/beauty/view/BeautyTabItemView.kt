/*
 * Shows one category tab: a title read from the TabItem's string resource, and an indicator that
 * is visible while the tab is selected and invisible otherwise. BeautyTabLayoutView creates these
 * views, stores an item with bindItem and switches them with setTabSelected.
 */
package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.baseui.R
import com.bralefen.beauty.model.TabItem

/**
 * 美颜分类Tab项视图
 */
@StabilityInferred(parameters = 0)
class BeautyTabItemView : RelativeLayout {

    private var titleView: TextView? = null
    private var indicatorView: View? = null

    var beautyTabItem: TabItem? = null
        private set

    private var isSelect: Boolean = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.n, this, true)
        titleView = view.findViewById(R.id.F4)
        indicatorView = view.findViewById(R.id.s2)
    }

    fun bindItem(context: Context?, item: TabItem) {
        beautyTabItem = item
        // With a null context the item is still stored but the title keeps its old text.
        if (context != null) {
            titleView?.text = context.resources.getString(item.nameRes)
        }
    }

    /**
     * 设置选中状态
     */
    fun setTabSelected(value: Boolean) {
        // Returns early when nothing changes, so setTabSelected(false) on a new view leaves the
        // title and indicator as the layout inflated them.
        if (isSelect == value) return
        isSelect = value
        titleView?.isSelected = value
        if (value) {
            indicatorView?.visibility = VISIBLE
        } else {
            indicatorView?.visibility = INVISIBLE
        }
    }
}
