/*
 * Builds a game party-room row in a ComposeView from a title image, a tappable action label and an
 * embedded GameChatRoomRecyclerView. Content is set once in init, and the view model's dataUiState
 * flow is collected only while the view tree's lifecycle is at least STARTED, starting from the
 * value read at construction. Each update pass sends the current chatRooms to the embedded list.
 * Feed clicks go to the listener's onFeedClick and taps on the action row go to onCloseClick,
 * while releasing the embedded view resets it.
 */
package com.bralefen.game.adapter

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import com.bralefen.R
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.viewmodel.GameTeamViewModel2

/**
 * The listener parameter is used only inside the composition below: for the action row tap and for
 * feed clicks from the embedded list.
 */
class GamePartyRoomViewHolder(
    private val v: ComposeView,
    val vm: GameTeamViewModel2,
    lisenter: GameTeamListener
) : GamePartyRoomBaseViewHolder(v) {

    init {
        // This snapshot is the collector's initial value, so the first composition already has
        // data before the flow emits.
        val dataUiState = vm.dataUiState.value
        v.setContent {
            // A view-tree lifecycle owner must be attached to the view, otherwise composition
            // throws.
            val lifecycleOwner = LocalView.current.let {
                it.findViewTreeLifecycleOwner()
            } ?: throw IllegalStateException("Required value was null.")

            // The lifecycle-bound flow is remembered per view model and owner, so it is not
            // rebuilt on every recomposition but is rebuilt if either changes.
            val flowWithLifecycle = remember(
                vm,
                lifecycleOwner
            ) {
                vm.dataUiState.flowWithLifecycle(
                    lifecycleOwner.lifecycle,
                    Lifecycle.State.STARTED
                )
            }
            val dataState = flowWithLifecycle.collectAsState(dataUiState)

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterResource(R.drawable.game_party_room_title),
                        contentDescription = "进房玩",
                        modifier = Modifier.size(width = 79.dp, height = 22.dp)
                    )

                    // The weighted spacer takes the free width and pushes the action row to the
                    // end of the title row.
                    Spacer(modifier = Modifier.weight(1F))

                    // The whole label-and-icon row is one click target with the Button role for
                    // accessibility services.
                    Row(
                        modifier = Modifier.clickable(
                            role = Role.Button,
                            onClick = {
                                lisenter.onCloseClick()
                            }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.game_party_room_action),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                        )
                        Spacer(Modifier.width(3.5.dp))
                        Image(
                            painter = painterResource(R.drawable.game_party_room_action_icon),
                            contentDescription = null,
                            modifier = Modifier
                                .size(10.dp)
                                .padding(bottom = 2.dp),
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The factory runs once per embedded view. Update runs again whenever the read
                // dataState value changes, and submitFeeds skips unchanged lists. onRelease clears
                // the embedded view's adapter and handler.
                AndroidView(
                    factory = {
                        GameChatRoomRecyclerView(it).apply {
                            setOnFeedClick { feed, feeds ->
                                lisenter.onFeedClick(feed, feeds)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    onRelease = {
                        it.reset()
                    },
                    update = {
                        it.submitFeeds(dataState.value.chatRooms)
                    }
                )
            }
        }
    }

    /**
     * Binding does nothing; all content comes from the view model state collected above.
     */
    fun bind(position: Int, item: GameTeamBaseItem) {

    }
}
