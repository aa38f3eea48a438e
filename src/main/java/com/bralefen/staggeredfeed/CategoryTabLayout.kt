/*
 * Lays out tab views side by side in one horizontal row that can scroll. populateTabs builds the
 * tabs and wires their clicks. A click asks the optional listener whether to switch, then
 * selectTab records the index, restyles every tab and scrolls the chosen one to the middle.
 * selectedIndex is the only selection state shared by these steps.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 一个可以横向滚动的 LinearLayout
 */
class CategoryTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    /**
     * The single child of the scroll view. Width -2 (wrap content) lets the row grow wider than
     * the viewport, and height -1 fills it.
     */
    private val container: LinearLayout = LinearLayout(context)
    private var selectedIndex = 0
    private var categoryClickListener: OnCategoryClick? = null

    interface OnCategoryClick {
        /**
         * 点击某个 Tab 的时候调用，决定是否可以切换 Tab
         *
         * @return 返回 false 时不切换
         */
        fun onCategoryClick(currentIndex: Int, newIndex: Int, view: View): Boolean
    }

    init {
        addView(container, FrameLayout.LayoutParams(-2, -1))
    }

    fun setOnCategoryClickListener(listener: OnCategoryClick?) {
        categoryClickListener = listener
    }

    /**
     * Scrolls so the selected tab's centre sits at the viewport centre. For example, with width
     * 400, paddingLeft 0 and a tab at left 600 with width 100, x = 600 - 200 + 50 = 450.
     */
    private fun scrollToSelected() {
        // Only reached through selectTab's bounds check, so getChildAt is not asked for a missing
        // child.
        val position = container.getChildAt(selectedIndex)
        val x =
            position.left - (width / 2 - paddingLeft) + position.width / 2
        scrollTo(x, 0)
    }

    fun selectTab(index: Int) {
        // Out-of-range indexes, and any index when there are no tabs, are ignored without changing
        // state.
        if (index < 0 || index >= container.childCount) return
        selectedIndex = index
        updateTabStates()
        scrollToSelected()
    }

    private fun onTabClick(index: Int, view: View) {
        // With no listener the result is null, which still passes the check below, so only an
        // explicit false blocks the switch.
        val result = categoryClickListener?.onCategoryClick(selectedIndex, index, view)
        if (result != false) {
            selectTab(index)
        }
    }

    private fun updateTabStates() {
        for (i in 0 until container.childCount) {
            // isSelected lets state-based backgrounds mark the tab for any view type. TextViews
            // also switch between bold and normal.
            container.getChildAt(i).isSelected = (i == selectedIndex)
            val child = container.getChildAt(i)
            if (child is TextView) {
                if (i == selectedIndex) {
                    child.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                } else {
                    child.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                }
            }
        }
    }

    /**
     * 填充tab
     */
    fun populateTabs(
        size: Int, initFun: (index: Int, parent: ViewGroup) -> View
    ) {
        // Old tabs are dropped but selectedIndex is kept, and the new tabs are not styled until
        // selectTab is called.
        container.removeAllViews()
        for (index in 0 until size) {
            val childView = initFun(index, container)
            container.addView(childView)
            // Each listener captures its own index, so the position reported on click is the tab's
            // place in the row.
            childView.setOnClickListener { view ->
                onTabClick(index, view)
            }
        }
    }
}
