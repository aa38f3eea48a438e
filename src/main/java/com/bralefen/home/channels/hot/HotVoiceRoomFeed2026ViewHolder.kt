package com.bralefen.home.channels.hot

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView

import com.bralefen.composeui.hjTheme

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shows two voice-room grids and a title in one row; clicks are reported through Listener with the
 * side and the adapter position.
 */
class HotVoiceRoomFeed2026ViewHolder(
    private val composeView: ComposeView,
    private val listener: Listener,
) : HotViewHolder(composeView) {
    interface Listener {
        fun onItemClick(clickPosition: ClickPosition, adapterPosition: Int)
    }

    enum class ClickPosition {
        LEFT, RIGHT,
    }

    companion object {
        fun create(parent: ViewGroup, listener: Listener): HotVoiceRoomFeed2026ViewHolder {
            val composeView = ComposeView(parent.context)
            return HotVoiceRoomFeed2026ViewHolder(composeView, listener)
        }
    }

    /**
     * These flows are the only inputs to the content set once in init, so bind pushes new values
     * and Compose recomposes instead of calling setContent again.
     */
    private val leftGridFlow = MutableStateFlow<HotFeedGrid?>(null)
    private val rightGridFlow = MutableStateFlow<HotFeedGrid?>(null)
    private val titleFlow = MutableStateFlow("")

    private val leftContainer = FrameLayout(composeView.context)
    private val rightContainer = FrameLayout(composeView.context)

    init {
        // ViewHolder 初始化时一次性设置 setContent，之后只更新 Flow
        composeView.setContent {
            val leftGrid by leftGridFlow.collectAsState()
            val rightGrid by rightGridFlow.collectAsState()
            val title by titleFlow.collectAsState()

            // Nothing is drawn while either grid is null, so a half-bound item renders an empty
            // row.
            val currentLeftGrid = leftGrid ?: return@setContent
            val currentRightGrid = rightGrid ?: return@setContent

            hjTheme {
                HotVoiceRoomFeedContent(currentLeftGrid, currentRightGrid, listener, title)
            }
        }
    }

    /**
     * Items of any other type are ignored and the row keeps showing the previous item's values.
     */
    override fun bind(position: Int, item: HotItem) {
        (item as? HotVoiceRoomFeed2026)?.let {
            leftGridFlow.value = it.leftGrid
            rightGridFlow.value = it.rightGrid
            titleFlow.value = it.title
        }
    }
}
