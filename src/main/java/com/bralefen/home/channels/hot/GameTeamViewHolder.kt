/*
 * Shows a hot-feed game team card in a list row through a Compose view whose content is set once
 * and driven by teamState. A bind stores a HotGameTeam, which recomposes GameTeamGrid. An item tap
 * carries only an avatar URL, and handleAnchorClick uses it to find the matching anchor and
 * forward that anchor's scheme. The join button calls onCloseClick.
 */
package com.bralefen.home.channels.hot

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.feed.GameTeamFeed2
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.game.GameTeamGrid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameTeamViewHolder(
    private val composeView: ComposeView,
    listener: Listener
) : HotViewHolder(composeView) {
    interface Listener {
        fun onTeamClick(url: String, isGame: Boolean)

        fun onCloseClick()
    }

    private val teamState: MutableStateFlow<HotGameTeam?> = MutableStateFlow(null)

    init {
        composeView.setContent {
            val team = teamState.collectAsState().value ?: return@setContent
            val feed = team.feed

            // The anchor avatars are collected in anchor order, and these URLs are what item taps
            // hand back to handleAnchorClick.
            val avatars = mutableListOf<String>()
            feed?.anchors?.forEach {
                avatars.add(it.avatar)
            }

            hjTheme {
                // A highlight of 12 becomes the separator "12人", drawn highlighted inside the member
                // text; other missing values become empty
                // strings.
                GameTeamGrid(
                    backgroundUrl = feed?.background ?: "",
                    title = feed?.title ?: "",
                    avatarUrl = feed?.game?.pic ?: "",
                    gameName = feed?.game?.name ?: "",
                    memberText = feed?.game?.game_text?.text ?: "",
                    separator = feed?.game?.game_text?.highlight?.let { "${it}人" } ?: "",
                    teams = avatars,
                    slogan = feed?.intro ?: "",
                    footer = feed?.more?.title ?: "",
                    memberAvatars = feed?.more?.avatars ?: emptyList(),
                    onItemClick = { handleAnchorClick(feed, listener, it) },
                    onJoinClick = { handleCloseClick(listener) }
                )
            }
        }
    }

    private fun handleAnchorClick(
        feed: GameTeamFeed2?,
        listener: Listener,
        avatar: String
    ) {
        // The avatar URL acts as the key, so if two anchors share an avatar, the first one wins.
        // If no anchor matches, nothing is called.
        val anchor = feed?.anchors?.firstOrNull { it.avatar == avatar }
        // An empty or null scheme triggers no callback. When a scheme is present, it is always
        // reported with isGame set to true.
        anchor?.scheme?.takeIf { it.isNotEmpty() }?.let { scheme: String ->
            listener.onTeamClick(
                scheme, true
            )
        }
    }

    private fun handleCloseClick(listener: Listener) {
        listener.onCloseClick()
    }

    override fun bind(position: Int, item: HotItem) {
        // An item of any other type leaves teamState unchanged, so the previously bound team
        // remains the composed content.
        resetView(view)
        (item as? HotGameTeam)?.let { team ->
            teamState.update { team }
        }
    }
}
