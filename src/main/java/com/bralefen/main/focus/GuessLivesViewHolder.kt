package com.bralefen.main.focus

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.FeedViewHolder

/** A row of the guess-you-like list with the item it shows. */
abstract class GuessLikeViewHolder(view: View) : FeedViewHolder(view) {
    abstract val item: GuessLikeItem?
}

/**
 * Written for the build: the first commit lacks it. A live of the guess-you-like list: its
 * anchor's name and title; a tap goes to the listener with the row's position.
 */
class GuessLivesViewHolder private constructor(view: TextView, private val listener: Listener) : GuessLikeViewHolder(view) {

    interface Listener {
        fun onItemClick(view: View, position: Int)
    }

    override var item: GuessLikeItem.Lives? = null
        private set

    init {
        view.setOnClickListener { listener.onItemClick(it, bindingAdapterPosition) }
    }

    fun bind(item: GuessLikeItem.Lives) {
        this.item = item
        val feed = item.feed as? BaseFocusFeed
        (itemView as TextView).text = listOfNotNull(feed?.author?.nickname, feed?.title).filter { it.isNotEmpty() }.joinToString(" · ")
    }

    companion object {
        fun create(parent: ViewGroup, listener: Listener): GuessLivesViewHolder {
            val view = TextView(parent.context)
            val padding = (12 * parent.resources.displayMetrics.density).toInt()
            view.setPadding(padding, padding, padding, padding)
            return GuessLivesViewHolder(view, listener)
        }
    }
}
