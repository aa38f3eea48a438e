package com.bralefen.live.guesslike

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.statistic2.DisplayStatisticRouter

/**
 * The rows of LiveMoreAdapter: a channel row lists its channel's feeds in a two-column grid
 * ([LiveChannelAdapter]) as they load; a guess-like row shows its title and hands a tap on it to
 * its listener with the live id.
 */
abstract class LiveMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    class LiveChannelViewHolder(
        itemView: View,
        listener: Listener,
        private val channelLoadHelper: LiveChannelDataLoader.ChannelLoadHelper?,
        private val displayStatisticRouter: DisplayStatisticRouter,
    ) : LiveMoreViewHolder(itemView) {

        /** Told of a tap on a feed of the channel and of a "not interested" mark. */
        interface Listener : LiveChannelAdapter.Listener

        private val titleView: TextView = itemView.findViewById(R.id.live_more_title)
        private val adapter = LiveChannelAdapter(
            object : AdapterLoadingView.Listener {
                override fun onLoadingView(anchor: View, view: AdapterLoadingView, loadingNextPage: Boolean, enableAutoPaging: Boolean) {
                }
            },
            itemView.context,
            listener,
            object : LiveChannelAdapter.ViewAppearListener {
                override fun onViewAttached(position: Int) {
                }

                override fun onViewDetached(position: Int) {
                }
            },
        )

        init {
            val list: RecyclerView = itemView.findViewById(R.id.live_more_list)
            list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            list.adapter = adapter
        }

        fun bindChannel(item: LiveMoreItem.LiveChannel) {
            titleView.text = item.title
            adapter.setSelectedId(item.liveId)
        }

        /** A successful load adds its feeds to the end of the channel's list. */
        fun onChannelLoaded(payload: LiveMoreAdapter.ChannelLoadPayLoad) {
            val loaded = payload.loadedFeeds
            if (payload.success && !loaded.isNullOrEmpty()) {
                adapter.items = adapter.items + loaded
            }
        }
    }

    class LiveGuessLikeViewHolder(
        private val listener: Listener,
        itemView: View,
        private val displayStatisticRouter: DisplayStatisticRouter,
    ) : LiveMoreViewHolder(itemView) {

        /** Told of a tap on the guess-like row with the live it stands for. */
        interface Listener {
            fun onGuessLikeClick(view: View, liveId: String?)
        }

        private val titleView: TextView = itemView.findViewById(R.id.live_more_title)

        fun bindLiveId(liveId: String?) {
            itemView.setOnClickListener { listener.onGuessLikeClick(it, liveId) }
            titleView.setText(R.string.live_more_guess_like)
        }
    }
}
