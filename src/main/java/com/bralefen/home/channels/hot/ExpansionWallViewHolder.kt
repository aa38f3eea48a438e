/*
 * Shows a hot-feed expansion wall in a list row through a Compose view. The content lambda is
 * installed once, at construction, and reads wallState, so each bind that pushes a
 * HotExpansionWall recomposes the same grid rather than rebuilding it. Taps on the whole view and
 * on the banner both end in onWallClick, while the avatar tap forwards the feed's schema to
 * onSchemaClick.
 */
package com.bralefen.home.channels.hot

import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.feed.ExpansionWallFeed
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.expansionwall.ExpansionWallGrid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ExpansionWallViewHolder(
    private val composeView: ComposeView,
    listener: Listener
) : HotViewHolder(composeView) {
    interface Listener {
        fun onWallClick()

        fun onSchemaClick(url: String)
    }

    /**
     * Stays null until the first bind, and while it is null the composition draws nothing.
     */
    private val wallState: MutableStateFlow<HotExpansionWall?> = MutableStateFlow(null)

    init {
        composeView.setContent {
            // Leaving early keeps the view blank until a wall arrives; after that, each missing
            // feed field falls back to an empty string or a null list.
            val wall = wallState.collectAsState().value ?: return@setContent
            val feed = wall.feed
            val wallList = feed?.wall

            hjTheme {
                ExpansionWallGrid(
                    tip = feed?.tip ?: "",
                    background = feed?.background ?: "",
                    icon = feed?.backgroundIcon ?: "",
                    avatar = feed?.avatar ?: "",
                    nickname = feed?.nickname ?: "",
                    gender = feed?.gender ?: "",
                    banners = wallList,
                    content = feed?.content ?: "",
                    thumbnails = feed?.others,
                    badge = feed?.arrow ?: "",
                    colorHex = feed?.color ?: "",
                    onAvatarClick = {
                        handleSchemaClick(listener, feed)
                    },
                    onBannerClick = {
                        handleCloseClick(listener)
                    }
                )
            }
        }
        composeView.setOnClickListener {
            onViewClicked(listener, it)
        }
    }

    private fun onViewClicked(listener: Listener, view: View) {
        listener.onWallClick()
    }

    private fun handleSchemaClick(listener: Listener, feed: ExpansionWallFeed?) {
        // A null feed or a null schema is passed on as an empty string, so onSchemaClick must
        // accept "".
        listener.onSchemaClick(feed?.schema ?: "")
    }

    private fun handleCloseClick(listener: Listener) {
        listener.onWallClick()
    }

    override fun bind(position: Int, item: HotItem) {
        // An item that is not a HotExpansionWall leaves wallState unchanged, so the previously
        // bound wall remains the composed content.
        resetView(view)
        (item as? HotExpansionWall)?.let { wall: HotExpansionWall ->
            wallState.update { wall }
        }
    }
}
