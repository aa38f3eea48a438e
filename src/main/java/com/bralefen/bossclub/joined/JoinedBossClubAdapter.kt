/*
 * Lists the joined clubs, creating a JoinedClubViewHolder for each JoinedBossClub and binding it
 * with the shared listener. The loading row is turned off at construction.
 */
package com.bralefen.bossclub.joined

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class JoinedBossClubAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<JoinedItem>(loadingClickListener, context) {

    init {
        setLoadingEnabled(false)
    }

    override fun getDataViewType(position: Int): Int {
        val data = getItems()
        // The when needs no else only because every JoinedItem subtype has a branch, so each item
        // maps to TYPE_JOINED_BOSS_CLUB.
        return when (data[position]) {
            is JoinedBossClub -> {
                TYPE_JOINED_BOSS_CLUB
            }
        }
    }


    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = getItems()[position]
        // The listener is set on every bind, so a recycled holder always carries it.
        if (holder is JoinedClubViewHolder && item is JoinedBossClub) {
            holder.listener = listener
            holder.bind(item)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            // Any other view type gets a plain TextView holder, which onBindDataViewHolder never
            // binds.
            TYPE_JOINED_BOSS_CLUB -> JoinedClubViewHolder.create(parent)
            else -> FeedViewHolder(TextView(parent.context))
        }
    }

    companion object {
        const val TYPE_JOINED_BOSS_CLUB = 1

    }

    interface Listener : JoinedClubViewHolder.Listener
}
