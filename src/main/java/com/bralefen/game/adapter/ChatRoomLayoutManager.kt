/*
 * Lays out chat-room cards in one horizontal row, giving each card a width based on the available
 * width, the current span count and its view type. The list's measured height is also raised to
 * fit the tallest card in roomItems. itemWidthForType sets child widths in
 * measureChildWithMargins, and calculateMaxHeight uses it again for its height estimates, so the
 * two agree. spanCount stays 2 until updateSpanCount picks 3 for a large screen. roomItems is read
 * again on every measure pass.
 */
package com.bralefen.game.adapter

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.R
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.HotPartyRoom
import com.bralefen.home.channels.hot.viewTypeOf
import com.bralefen.utils.DisplayUtils
import kotlin.math.max
import kotlin.math.roundToInt

internal class ChatRoomLayoutManager(
    private val context: Context,
    private val horizontalGap: Int,
    private val cardWidthReduction: Int,
    private val partyRoomSmallScale: Float,
    private val roomItems: () -> List<HotItem>,
) : LinearLayoutManager(context, HORIZONTAL, false) {

    /**
     * Number of cards sharing the available width. Changing it changes every card width and the
     * estimated maximum height.
     */
    private var spanCount: Int = 2
    private val childDecorRect = Rect()

    /**
     * Example: available width 1000, horizontalGap 20, spanCount 2, cardWidthReduction 10 gives
     * (1000 - 20) / 2 - 10 = 480. View type 13 with scale 0.8 then gets 384.
     */
    private fun itemWidthForType(viewType: Int): Int {
        // Before the first layout, width can be 0; the floor of 1 keeps every derived width
        // positive.
        val availableWidth = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        // 16：占满可用宽度。
        val baseWidth = if (viewType == 16) {
            availableWidth
        } else {
            ((availableWidth - horizontalGap * (spanCount - 1)) / spanCount - cardWidthReduction)
                .coerceAtLeast(1)
        }
        // 13：小卡片，按 partyRoomSmallScale 整体缩小。
        return if (viewType == 13) {
            (baseWidth * partyRoomSmallScale).roundToInt().coerceAtLeast(1)
        } else {
            baseWidth
        }
    }

    fun updateSpanCount(configuration: Configuration) {
        // The choice between 3 and 2 depends only on the configuration's screen size in dp.
        val newSpanCount =
            if (DisplayUtils.isLargeScreen(
                    configuration.screenWidthDp,
                    configuration.screenHeightDp,
                )
            ) 3 else 2
        // Only a real change triggers requestLayout, so repeated configuration callbacks cost
        // nothing.
        if (spanCount != newSpanCount) {
            spanCount = newSpanCount
            requestLayout()
        }
    }

    /**
     * Estimates each item's height as its computed width divided by a fixed ratio per layout type,
     * plus any extra fixed height. It adds a bottom gap read from the same dimen resources
     * ChatRoomSpacing uses and returns the largest result.
     */
    private fun calculateMaxHeight(): Int {
        val density = context.resources.displayMetrics.density
        val normalBottomPadding =
            context.resources.getDimensionPixelOffset(R.dimen.chat_room_item_bottom_gap)
        val fullSpanBottomPadding =
            context.resources.getDimensionPixelOffset(R.dimen.chat_room_full_span_bottom_gap)
        // An empty list yields 0, which leaves the measured bounds unchanged.
        return roomItems().maxOfOrNull { item ->
            val grid = item as? HotFeedGrid
            val isFullSpan = grid?.isFullSpan() == true
            val width = itemWidthForType(viewTypeOf(item))
            val contentHeight = when {
                item is HotPartyRoom -> width + (20 * density * partyRoomSmallScale).roundToInt()
                // Items that are neither party rooms nor grids add only the bottom padding.
                grid == null -> 0
                else -> when (grid.getLayoutType()) {
                    1, 4 -> (width / (if (isFullSpan) 0.8886076f else 0.7818182f)).roundToInt()
                    2 -> (width / 0.86f).roundToInt()
                    3 -> (width / 1.5357143f).roundToInt() + (38 * density).roundToInt()
                    else -> 0
                }
            }
            contentHeight + if (isFullSpan) fullSpanBottomPadding else normalBottomPadding
        } ?: 0
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        val params = child.layoutParams as RecyclerView.LayoutParams
        // The width is forced by view type and measured EXACTLY, so the card's own width setting
        // is ignored.
        params.width = itemWidthForType(getItemViewType(child))
        calculateItemDecorationsForChild(child, childDecorRect)
        // Parent size 0 and mode 0 (UNSPECIFIED) let the height come only from the child's own
        // layout height.
        child.measure(
            View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
            RecyclerView.LayoutManager.getChildMeasureSpec(0, 0, 0, params.height, false),
        )
    }

    override fun setMeasuredDimension(childrenBounds: Rect, widthSpec: Int, heightSpec: Int) {
        val adjustedBounds = Rect(childrenBounds)
        // The bottom is only ever extended, so the list keeps room for the tallest estimated card
        // even when shorter cards are the ones laid out.
        adjustedBounds.bottom = max(adjustedBounds.bottom, adjustedBounds.top + calculateMaxHeight())
        super.setMeasuredDimension(adjustedBounds, widthSpec, heightSpec)
    }
}
