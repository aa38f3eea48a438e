/*
 * Shows a fixed list of "more live" rows of two kinds, channel rows and guess-like rows, picking
 * each row's layout and holder from the item's sealed subtype. All holders share the same listener
 * and statistic router, and only channel holders get the channel load helper. Channel loading
 * results come back through notifyChannelLoaded, which sends a ChannelLoadPayLoad to the channel
 * row as a partial update. The payload overload of onBindViewHolder then hands that payload to the
 * holder's onChannelLoaded instead of running a full rebind. The items list is never changed here,
 * so positions stay the same for the adapter's lifetime.
 */
package com.bralefen.live.guesslike

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralefen.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.statistic2.DisplayStatisticRouter

class LiveMoreAdapter(
    private val items: List<LiveMoreItem>,
    private val listener: Listener,
    private val channelLoadHelper: LiveChannelDataLoader.ChannelLoadHelper?
) : RecyclerView.Adapter<LiveMoreViewHolder>() {

    private val displayStatisticRouter = DisplayStatisticRouter

    init {
        // Runs once for each adapter instance, turning on this tag in the shared router before any
        // holder is created.
        displayStatisticRouter.setTagEnabled("dislay_more_tag", true)
    }

    /**
     * The values 1 and 2 must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is LiveMoreItem.LiveChannel -> 1
        is LiveMoreItem.LiveGuessLike -> 2
    }

    override fun onBindViewHolder(holder: LiveMoreViewHolder, position: Int) {
        // The as? casts skip binding when the holder and item kinds disagree, instead of throwing.
        when (holder) {
            is LiveMoreViewHolder.LiveChannelViewHolder -> {
                (items[position] as? LiveMoreItem.LiveChannel)?.let { holder.bindChannel(it) }
            }
            is LiveMoreViewHolder.LiveGuessLikeViewHolder -> {
                (items[position] as? LiveMoreItem.LiveGuessLike)?.let { holder.bindLiveId(it.liveId) }
            }
        }
    }

    override fun onBindViewHolder(holder: LiveMoreViewHolder, position: Int, payloads: MutableList<Any>) {
        // A non-empty payload list never leads to a full rebind. Guess-like holders that receive
        // payloads are left untouched. For example, notifyChannelLoaded produces the payloads
        // [ChannelLoadPayLoad], and these reach onChannelLoaded without bindChannel being called
        // again.
        if (payloads.isNotEmpty()) {
            when (holder) {
                is LiveMoreViewHolder.LiveChannelViewHolder -> {
                    bindChannelPayloads(holder, position, payloads)
                }
            }
            return
        }
        onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMoreViewHolder {
        val context = parent.context
        return when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_more_channel, parent, false)
                LiveMoreViewHolder.LiveChannelViewHolder(itemView, listener, channelLoadHelper, displayStatisticRouter)
            }
            2 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_more_guess_like, parent, false)
                LiveMoreViewHolder.LiveGuessLikeViewHolder(listener, itemView, displayStatisticRouter)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_more_channel, parent, false)
                LiveMoreViewHolder.LiveChannelViewHolder(itemView, listener, null, displayStatisticRouter)
            }
        }
    }

    fun notifyChannelLoaded(loadedFeeds: List<LiveFeed>?, more: Boolean, success: Boolean) {
        // Only the first channel row is updated. With items [GuessLike, Channel] the index is 1.
        // When there is no channel row, indexOfFirst gives -1 and the method returns without
        // notifying.
        val index = items.indexOfFirst { it is LiveMoreItem.LiveChannel }.takeIf { it > -1 } ?: return
        notifyItemChanged(index, ChannelLoadPayLoad(loadedFeeds, more, success))
    }

    override fun getItemCount(): Int = items.size

    private fun bindChannelPayloads(holder: LiveMoreViewHolder.LiveChannelViewHolder, position: Int, payloads: List<Any>) {
        // RecyclerView can merge several partial updates into one payload list, so each
        // ChannelLoadPayLoad is delivered in order and any other payload type is ignored.
        for (payload in payloads) {
            if (payload is ChannelLoadPayLoad) {
                holder.onChannelLoaded(payload)
            }
        }
    }

    /**
     * Combines both holder listener types, so a single object can serve every kind of row.
     */
    interface Listener : LiveMoreViewHolder.LiveGuessLikeViewHolder.Listener, LiveMoreViewHolder.LiveChannelViewHolder.Listener

    data class ChannelLoadPayLoad(val loadedFeeds: List<LiveFeed>?, val more: Boolean, val success: Boolean)

    companion object
}
