/*
 * Renders up to three headlines inside a ComposeView that serves as a hot-list view holder. The
 * composition is set up once in init and collects a StateFlow, and bind only replaces that flow's
 * list. Each entry becomes a HeadLineItem, and the headline block is drawn only when at least one
 * item exists. A click passes an index, which is looked up in the current list and opens that
 * entry's target as an in-app web page.
 */
package com.bralefen.home.channels.hot

import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.composeui.main.list.HeadLineItem
import com.bralefen.composeui.main.list.headLine
import com.bralefen.utils.JumpUtils
import kotlinx.coroutines.flow.MutableStateFlow

class HotHeadLineComposeViewHolder(
    private val composeView: ComposeView,
    private val listener: Listener,
) : HotViewHolder(composeView) {

    /**
     * Starts empty, so nothing is drawn until bind supplies a HotHeadLine.
     */
    private val headLinesState = MutableStateFlow<List<HeadLineFeed.HeadLineDataBean>>(emptyList())

    interface Listener {
    }

    init {
        composeView.setContent {
            val headLines = headLinesState.collectAsState()
            // at most three headlines are shown
            val items = headLines.value.take(3).map {
                HeadLineItem(
                    it.imageR,
                    it.title,
                    it.subTitle
                )
            }
            if (items.isNotEmpty()) {
                headLine(
                    items,
                    onClick = {
                        onItemClick(headLines, it)
                    }
                )
            }
        }
    }

    private fun onItemClick(
        headLines: State<List<HeadLineFeed.HeadLineDataBean>>,
        i: Int
    ) {
        // getOrNull makes an out-of-range index, such as 3 when two headlines exist, do nothing.
        headLines.value.getOrNull(i)
            ?.let {
                JumpUtils.H5Inner.url(it.target).start(composeView.context)
            }
    }

    override fun bind(position: Int, item: HotItem) {
        (item as? HotHeadLine)
            ?.also {
                // Retries the swap until it succeeds, so the new list always ends up as the value;
                // items of other types leave the state unchanged.
                while (!headLinesState.compareAndSet(headLinesState.value, it.headLines)) {
                }
            }
    }
}
