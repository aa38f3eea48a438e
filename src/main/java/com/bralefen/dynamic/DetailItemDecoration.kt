/*
 * Decorates the comment detail list: the item at adapter position 0 gets a 10dp gap on every side
 * with a background filling that gap, and every other FeedCommentView gets a 1dp line along its
 * bottom. getItemOffsets makes the room that onDraw paints behind the header, while onDrawOver
 * paints the lines on top of the items. Both paints use the one color read in init.
 */
package com.bralefen.dynamic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.video.view.FeedCommentView

class DetailItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    private val dividerHeight = DisplayUtils.dp2px(1f)
    private var itemSpacing = DisplayUtils.dp2px(10f)
    private var hederPadding = DisplayUtils.dp2px(10f)
    /**
     * The header and divider paints take the same color; with a null context that color is 0, so
     * both draw fully transparent and the line starts at x 0.
     */
    private var dividerPaint: Paint? = Paint()
    private var headerPaint: Paint? = null
    private var leftInset: Float = 0f

    init {
        val color = context?.resources?.getColor(com.bralefen.resources.R.color.N) ?: 0

        dividerPaint?.setColor(color)

        // 头部背景
        headerPaint = Paint()
        headerPaint?.setColor(color)

        // 分割线左边距
        leftInset = context?.resources?.getDimensionPixelSize(R.dimen.m0)?.toFloat() ?: 0f
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // 头部添加10dp padding
        val holder: RecyclerView.ViewHolder? = parent.findContainingViewHolder(view)
        // adapterPosition is -1 while the item's position is not yet settled, so during such a
        // pass the item gets no header gap.
        if (holder != null && holder.adapterPosition == 0) {
            outRect.set(hederPadding, hederPadding, hederPadding, hederPadding)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount: Int = parent.getChildCount()
        for (i in 0 until childCount) {
            val childAt = parent.getChildAt(i)
            var childAdapterPosition = parent.getChildAdapterPosition(childAt)
            // 当前item的宽度
            val width: Int = childAt?.width ?: 0
            // 当前item的底部
            val bottom: Float = childAt?.bottom?.toFloat() ?: 0f

            // 添加头部背景
            if (childAdapterPosition == 0) {
                headerPaint?.let {
                    // The rectangle spans the full list width and reaches hederPadding above and
                    // below the item, covering the gap made in getItemOffsets; an item with top 40
                    // and bottom 200 at 30px padding fills 10 to 230.
                    c.drawRect(
                        0f,
                        (childAt.top - hederPadding).toFloat(),
                        parent.width.toFloat(),
                        bottom + hederPadding.toFloat(),
                        it
                    )
                }
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val childCount: Int = parent.getChildCount()
        for (i in 0 until childCount) {
            val childAt: View? = parent.getChildAt(i)
            var childAdapterPosition = parent.getChildAdapterPosition(childAt!!)
            // 当前item的宽度
            val width: Int = childAt?.width ?: 0
            // 当前item的底部
            val bottom: Float = childAt?.bottom?.toFloat() ?: 0f

            // 除了头部外，添加分割线
            if (childAdapterPosition != 0) {
                if (childAt is FeedCommentView) {
                    dividerPaint?.let {
                        // The line sits inside the item's last dividerHeight pixels rather than in
                        // a gap below it; at 3px per dp and a bottom of 500 it covers 497 to 500.
                        c.drawRect(
                            leftInset,
                            bottom - dividerHeight,
                            leftInset + width,
                            bottom,
                            it
                        )
                    }
                }
            }
        }
    }


}
