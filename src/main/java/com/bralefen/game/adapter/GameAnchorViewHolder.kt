/*
 * Hosts the Compose TeamAnchor in a ComposeView whose content is set once, in init. It then
 * recomposes as the bound anchor item or the view model's currentUrl, playing or playingTime flows
 * change. Clicks inside the composable are forwarded to the matching GameTeamListener method.
 * Binding only pushes a new item into anchorItemFlow and never rebuilds the content.
 */
package com.bralefen.game.adapter

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.view.TeamAnchor
import com.bralefen.game.viewmodel.GameTeamViewModel2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameAnchorViewHolder(
    v: ComposeView,
    vm: GameTeamViewModel2,
    lisenter: GameTeamListener
):GameBaseViewHolder(v) {
    private val composeView: ComposeView = v
    val viewModel: GameTeamViewModel2 = vm
    /**
     * Starts as null, so TeamAnchor receives a null anchor until bindItem runs.
     */
    private val anchorItemFlow: MutableStateFlow<GameTeamAnchorItem?> = MutableStateFlow(null)

    init {
        composeView.setContent {
            TeamAnchor(
                anchor = anchorItemFlow.collectAsState().value,
                text = viewModel.currentUrl.collectAsState().value,
                selected = viewModel.playing.collectAsState().value,
                index = viewModel.playingTime.collectAsState().value,
                onTextSelect = {
                    lisenter.onSchemaClick(it)
                },
                onSubTextSelect = {
                    lisenter.onUrlClick(it)
                },
                onAnchorSelect = {
                    lisenter.onAnchorEnter(it)
                },
                onAnchorAction = {
                    lisenter.onAnchorClick(it)
                },
            )
        }
    }

    fun bindItem(position: Int, item: GameTeamBaseItem) {
        // The cast throws ClassCastException for any GameTeamBaseItem that is not a
        // GameTeamAnchorItem.
        anchorItemFlow.update { item as GameTeamAnchorItem }
    }
}
