package com.bralefen.main.message.chatlist

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.utils.DisplayUtils

/**
 * The tab row above ChatFragment's pages: one title per page (the selected one bold and dark), an
 * icon at the right end and a divider under the row, which is hidden until asked for.
 */
class TopSecondSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabRow = LinearLayout(context)
    private val rightIcon = ImageView(context)
    private val divider = View(context)
    private val tabs = mutableListOf<TextView>()
    private var onTabClick: ((Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        val bar = FrameLayout(context)
        tabRow.orientation = HORIZONTAL
        tabRow.gravity = Gravity.CENTER_VERTICAL
        bar.addView(tabRow, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START))
        val iconSize = DisplayUtils.dip2px(44f)
        rightIcon.scaleType = ImageView.ScaleType.CENTER
        rightIcon.visibility = View.GONE
        bar.addView(rightIcon, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.END or Gravity.CENTER_VERTICAL))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(44f)))
        divider.setBackgroundColor(Color.parseColor("#FFEEEEEE"))
        divider.visibility = View.GONE
        addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, 1))
    }

    /** One tab per title; a tap on tab i hands i to [onClick]. */
    fun setTabs(titles: List<String>, onClick: (Int) -> Unit) {
        tabRow.removeAllViews()
        tabs.clear()
        onTabClick = onClick
        val padding = DisplayUtils.dip2px(12f)
        titles.forEachIndexed { index, title ->
            val tab = TextView(context)
            tab.text = title
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tab.gravity = Gravity.CENTER
            tab.setPadding(padding, 0, padding, 0)
            tab.setOnClickListener { onTabClick?.invoke(index) }
            tabRow.addView(tab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            tabs.add(tab)
        }
    }

    /** Marks tab [position] as the selected one. */
    fun select(position: Int) {
        tabs.forEachIndexed { index, tab ->
            val selected = index == position
            tab.isSelected = selected
            tab.paint.isFakeBoldText = selected
            tab.setTextColor(if (selected) Color.parseColor("#FF222222") else Color.parseColor("#FF999999"))
            tab.invalidate()
        }
    }

    fun setRightIcon(resId: Int) {
        rightIcon.setImageResource(resId)
        rightIcon.visibility = View.VISIBLE
    }

    fun setRightClick(click: (View) -> Unit) {
        rightIcon.setOnClickListener(click)
    }

    fun setDividerVisible() {
        divider.visibility = View.VISIBLE
    }
}
