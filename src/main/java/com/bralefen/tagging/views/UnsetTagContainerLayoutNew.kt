package com.bralefen.tagging.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.tagging.bean.Tag
import com.bralefen.view.FlowLayout

/**
 * A section of the tag editor: a header (title, count, tip and an action on the right) over the
 * section's tags as chips. In the selected list a tap takes a tag out ([UpdateListListener.onRemove]);
 * elsewhere a tap selects a tag, up to the section's maximum, or unselects it
 * ([UpdateListListener.onUpdated] with [ACTION_SELECT] or [ACTION_UNSELECT]). The action asks
 * for another set ([UpdateListListener.onClear]).
 */
class UnsetTagContainerLayoutNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface UpdateListListener {
        fun onUpdated(tag: Tag, position: Int, type: Int)
        fun onRemove(tag: Tag)
        fun onClear()
    }

    val titleView = TextView(context)
    val countView = TextView(context)
    val tipView = TextView(context)
    val actionView = TextView(context)
    val tagView = TagFlow(context)

    private var listener: UpdateListListener? = null
    private var maxCount = Int.MAX_VALUE
    private var itemMarginH = 0
    private var itemMarginV = 0
    private var tags: List<Tag> = emptyList()
    private var selectedList = false

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        titleView.setTextColor(Color.BLACK)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        countView.setTextColor(Color.GRAY)
        countView.setPadding(dp(6), 0, 0, 0)
        tipView.setTextColor(Color.GRAY)
        tipView.text = "最多选3个"
        tipView.visibility = View.GONE
        tipView.setPadding(dp(6), 0, 0, 0)
        actionView.setTextColor(Color.rgb(0xFF, 0x44, 0x66))
        actionView.text = "换一批"
        actionView.setOnClickListener { listener?.onClear() }
        header.addView(titleView)
        header.addView(countView)
        header.addView(tipView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(actionView)
        addView(header)
        addView(tagView)
    }

    fun setUpdateListListener(listener: UpdateListListener?) {
        this.listener = listener
    }

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun setItemMargin(horizontalDp: Int, verticalDp: Int) {
        itemMarginH = dp(horizontalDp)
        itemMarginV = dp(verticalDp)
        refreshTags()
    }

    /** Shows these tags; [isSelectedList] makes a tap take a tag out instead of selecting it. */
    fun setTags(list: List<Tag>, isSelectedList: Boolean) {
        tags = list
        selectedList = isSelectedList
        refreshTags()
    }

    /** Shows the tag at that place anew. */
    fun updateTag(tag: Tag, index: Int) {
        if (index in tags.indices) {
            tags[index].selected = tag.selected
            tags[index].marked = tag.marked
        }
        refreshTags()
    }

    /** Draws the tags again as they now are. */
    fun refreshTags() {
        tagView.show(tags)
    }

    private fun onChipClick(tag: Tag, position: Int) {
        if (selectedList) {
            listener?.onRemove(tag)
            return
        }
        if (tag.selected) {
            tag.selected = false
            refreshTags()
            listener?.onUpdated(tag, position, ACTION_UNSELECT)
        } else if (tags.count { it.selected } < maxCount) {
            tag.selected = true
            refreshTags()
            listener?.onUpdated(tag, position, ACTION_SELECT)
        }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /** The chips of a section. */
    inner class TagFlow(context: Context) : FlowLayout(context) {

        fun show(list: List<Tag>) {
            removeAllViews()
            list.forEachIndexed { index, tag ->
                val chip = TextView(context)
                chip.text = if (tag.enableTagSuffixCount && tag.count > 0) "${tag.text} ${tag.count}" else tag.text
                chip.setPadding(dp(10), dp(4), dp(10), dp(4))
                chip.setTextColor(if (tag.selected || selectedList) Color.WHITE else Color.DKGRAY)
                chip.background = GradientDrawable().apply {
                    cornerRadius = dp(12).toFloat()
                    setColor(if (tag.selected || selectedList) Color.rgb(0xFF, 0x44, 0x66) else Color.rgb(0xEE, 0xEE, 0xEE))
                }
                chip.setOnClickListener { onChipClick(tag, index) }
                val params = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(itemMarginH, itemMarginV + dp(4), itemMarginH, itemMarginV + dp(4))
                addView(chip, params)
            }
        }

        /** Takes the selection off that tag (the same text and kind). */
        fun unselect(tag: Tag) {
            tags.filter { it == tag }.forEach { it.selected = false }
            show(tags)
        }
    }

    companion object {
        const val ACTION_SELECT = 1
        const val ACTION_UNSELECT = 2
    }
}
