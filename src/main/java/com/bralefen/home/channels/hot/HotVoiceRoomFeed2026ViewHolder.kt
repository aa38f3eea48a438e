/*
 * Shows one hot-feed row of two voice rooms side by side under an optional title, drawn with
 * Compose inside an adapter view holder. The composition reads three state flows, and bind only
 * writes new values into them, which makes the row recompose. A tap on either side goes to the
 * Listener with that side and the holder's position at the moment of the tap.
 */
package com.bralefen.home.channels.hot

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.composeui.hjTheme

import kotlinx.coroutines.flow.MutableStateFlow

class HotVoiceRoomFeed2026ViewHolder(
    private val composeView: ComposeView,
    private val listener: Listener,
) : HotViewHolder(composeView) {
    /**
     * Receives the taps; adapterPosition is read when the tap happens, so it reflects the holder's
     * binding at that moment rather than at bind time.
     */
    interface Listener {
        fun onItemClick(clickPosition: ClickPosition, adapterPosition: Int)
    }

    enum class ClickPosition {
        LEFT, RIGHT,
    }

    companion object {
        /**
         * The ComposeView gets the parent's context but is not added to parent here.
         */
        fun create(parent: ViewGroup, listener: Listener): HotVoiceRoomFeed2026ViewHolder {
            val composeView = ComposeView(parent.context)
            return HotVoiceRoomFeed2026ViewHolder(composeView, listener)
        }
    }

    /**
     * Both grids start null, and the content draws nothing until bind has set both, so a newly
     * created holder stays empty.
     */
    private val leftGridFlow = MutableStateFlow<HotFeedGrid?>(null)
    private val rightGridFlow = MutableStateFlow<HotFeedGrid?>(null)
    private val titleFlow = MutableStateFlow("")

    /**
     * Each holder keeps one container per side for its whole life and passes the same instances to
     * the grid on every recomposition, so binding another item reuses them.
     */
    private val leftContainer = FrameLayout(composeView.context)
    private val rightContainer = FrameLayout(composeView.context)

    init {
        // ViewHolder 初始化时一次性设置 setContent，之后只更新 Flow
        composeView.setContent {
            val leftGrid by leftGridFlow.collectAsState()
            val rightGrid by rightGridFlow.collectAsState()
            val title by titleFlow.collectAsState()

            // Returning early leaves the composition empty; if either side is missing, none of the
            // row is shown, the title included.
            val currentLeftGrid = leftGrid ?: return@setContent
            val currentRightGrid = rightGrid ?: return@setContent

            hjTheme {
                HotVoiceRoomFeedContent(currentLeftGrid, currentRightGrid, listener, title)
            }
        }
    }

    /**
     * The row's title over the two rooms, each playing in its own container; a tap on a side is
     * reported with that side and this holder's position.
     */
    @Composable
    private fun HotVoiceRoomFeedContent(
        left: HotFeedGrid,
        right: HotFeedGrid,
        listener: Listener,
        title: String
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
            }
            // The cover is passed as an empty string; the click lambdas capture this holder, not a
            // position fixed at bind time.
            VoiceRoomFeed2026Grid(
                left = left,
                right = right,
                cover = "",
                leftProomPlayContainer = leftContainer,
                rightProomPlayContainer = rightContainer,
                onLeftClick = { listener.onItemClick(ClickPosition.LEFT, bindingAdapterPosition) },
                onRightClick = { listener.onItemClick(ClickPosition.RIGHT, bindingAdapterPosition) }
            )
        }
    }

    /**
     * Items of any other type are ignored and the flows keep their previous values, so the row
     * goes on showing the last room pair.
     */
    override fun bind(position: Int, item: HotItem) {
        (item as? HotVoiceRoomFeed2026)?.let {
            leftGridFlow.value = it.leftGrid
            rightGridFlow.value = it.rightGrid
            titleFlow.value = it.title
        }
    }
}
