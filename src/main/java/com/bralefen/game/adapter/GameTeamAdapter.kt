/*
 * Maps game-team list items to three Compose-backed view holders and binds each one by position.
 * The class of an item picks a numeric view type. onCreateDataViewHolder turns that number into a
 * holder that shares the adapter's view model and listener, and onBindDataViewHolder passes the
 * item at the position to that holder. The numbers 1, 2 and 99 must match between getDataViewType
 * and onCreateDataViewHolder.
 */
package com.bralefen.game.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.viewmodel.GameTeamViewModel2
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class GameTeamAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val viewModel: GameTeamViewModel2,
    private val listener: GameTeamListener
) : ListAdapter<GameTeamBaseItem>(loadingClickListener, context) {

    init {
        // Loading is switched on once at construction, before any row is bound.
        setLoadingEnabled(true)
    }

    override fun getDataViewType(position: Int): Int {
        val feed: GameTeamBaseItem = getItems().get(position)
        // This when has no else branch, so it compiles only while these three cases cover every
        // GameTeamBaseItem subtype; a new subtype breaks the build here until it is given a
        // number.
        return when (feed) {
            is GameTeamBaseItem.GameTitleCardItem -> {
                1
            }

            is GameTeamBaseItem.GamePartyRoomCardItem -> {
                2
            }
            is GameTeamAnchorItem -> {
                99
            }
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        when (viewType) {
            1 -> {
                return GameTitleCardViewHolder(ComposeView(parent.context),viewModel,listener)
            }

            2 -> {
                return GamePartyRoomViewHolder(ComposeView(parent.context),viewModel,listener)
            }
            99 -> {
                return GameAnchorViewHolder(ComposeView(parent.context),viewModel,listener)
            }
            else -> {
            }
        }
        // Any other view type gets a bare TextView holder, which onBindDataViewHolder then skips.
        return FeedViewHolder(TextView(parent.context))
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        if (holder is GameTitleCardViewHolder){
           holder.bindItem(position,getItems()[position])
        }else if (holder is GameAnchorViewHolder){
           holder.bindItem(position,getItems()[position])
        }else if (holder is GamePartyRoomViewHolder){
           holder.bind(position,getItems()[position])
        }
    }

    companion object

}
