/*
 * Builds the top bar of the beauty panel: a horizontally scrolling row of BeautyTabItemView tabs,
 * a title used in second-level mode, and a back button. populateTabs rebuilds the row, selects the
 * first tab and reports it through selectListener; later taps on other tabs move the selection and
 * report the new TabItem. setSecondLevel swaps the tab row for the title, and taps on the back
 * button reach selectListener.onBack. selectListener needs to be set before populateTabs, because
 * the first tab is reported at the end of that call.
 */
package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.baseui.R
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.beauty.model.TabItem
import com.bralefen.utils.DisplayUtils

/**
 * 美颜Tab布局：包含返回按钮、标题、Tab水平滚动列表
 */
@StabilityInferred(parameters = 0)
class BeautyTabLayoutView : RelativeLayout, View.OnClickListener {

    private var titleView: TextView? = null
    private var backButton: ImageView? = null
    private var scrollView: HorizontalScrollView? = null
    private var tabContainer: LinearLayout? = null

    var selectListener: BeautyTabSelectListener? = null

    /**
     * The one tab shown as selected; cleared on each populateTabs and compared by identity when a
     * tab is tapped.
     */
    private var selectedTab: BeautyTabItemView? = null
    private var secondLevel: Boolean = false

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.o, this, true)
        tabContainer = view.findViewById(R.id.q2)
        titleView = view.findViewById(R.id.v)
        backButton = view.findViewById(R.id.u)
        backButton?.setOnClickListener(this)
        scrollView = view.findViewById(R.id.t)
    }

    interface BeautyTabSelectListener {
        fun onTabSelected(beautyTabItem: TabItem)
        fun onBack()
    }

    /**
     * 填充顶部Tab列表
     * 每次先清空再重新添加
     */
    fun populateTabs(list: List<TabItem>, isLand: Boolean) {
        tabContainer?.let { container ->
            selectedTab = null
            container.removeAllViews()
            for (i in list.indices) {
                val tabView = BeautyTabItemView(context)
                tabView.bindItem(context, list[i])
                // TabItem ids must differ from R.id.u, because onClick checks for that id before
                // checking for a tab.
                tabView.id = list[i].id
                tabView.setOnClickListener(this)
                // The first tab in the list becomes selected; every later one is explicitly set
                // unselected.
                if (selectedTab == null) {
                    selectedTab = tabView
                    tabView.setTabSelected(true)
                } else {
                    tabView.setTabSelected(false)
                }
                container.addView(tabView)
                // Margins are set after addView, once the container has given the tab LinearLayout
                // params: 10dp per side in landscape, 14dp in portrait.
                if (tabView.layoutParams is LinearLayout.LayoutParams) {
                    if (isLand) {
                        (tabView.layoutParams as LinearLayout.LayoutParams).leftMargin = DisplayUtils.dp2px(10f)
                        (tabView.layoutParams as LinearLayout.LayoutParams).rightMargin = DisplayUtils.dp2px(10f)
                    } else {
                        (tabView.layoutParams as LinearLayout.LayoutParams).leftMargin = DisplayUtils.dp2px(14f)
                        (tabView.layoutParams as LinearLayout.LayoutParams).rightMargin = DisplayUtils.dp2px(14f)
                    }
                }
            }
            // The row and the title get the same height, 52dp in landscape and 44dp in portrait.
            if (isLand) {
                container.layoutParams.height = DisplayUtils.dp2px(52f)
                titleView?.layoutParams?.height = DisplayUtils.dp2px(52f)
            } else {
                container.layoutParams.height = DisplayUtils.dp2px(44f)
                titleView?.layoutParams?.height = DisplayUtils.dp2px(44f)
            }
        }
        // With an empty list selectedTab stays null and no tab is reported.
        selectedTab?.let { tab ->
            tab.beautyTabItem?.let { item ->
                selectListener?.onTabSelected(item)
            }
        }
    }

    /**
     * 切换两级模式标题
     */
    fun setSecondLevel(value: Boolean, title: String) {
        secondLevel = value
        // The title text is only replaced when entering second-level mode; leaving it only swaps
        // visibility back.
        if (secondLevel) {
            titleView?.text = title
            titleView?.visibility = VISIBLE
            scrollView?.visibility = GONE
        } else {
            titleView?.visibility = GONE
            scrollView?.visibility = VISIBLE
        }
    }

    /**
     * 控制返回按钮展示（仅useOnlyByte模式生效）
     */
    fun setBackButtonVisible(value: Boolean) {
        // When useOnlyByte is off the call is ignored and the button keeps its current visibility.
        if (BeautyEffectManager.useOnlyByte) {
            if (value) {
                backButton?.visibility = VISIBLE
            } else {
                backButton?.visibility = GONE
            }
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            if (it.id == R.id.u) {
                selectListener?.onBack()
                return
            }
            if (v is BeautyTabItemView) {
                // Tapping the tab that is already selected changes nothing and reports nothing.
                if (selectedTab != v) {
                    selectedTab?.setTabSelected(false)
                    selectedTab = v
                    selectedTab?.setTabSelected(true)
                    selectedTab?.beautyTabItem?.let { item ->
                        selectListener?.onTabSelected(item)
                    }
                }
            }
        }
    }
}
