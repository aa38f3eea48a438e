/*
 * Displays a horizontally repeating list of author nicknames and avatars and reports each item's
 * display statistics as its view enters and leaves the window. onBindViewHolder maps the large
 * virtual position onto the real item list, fills the row, and stores the item on the holder. The
 * attach and detach callbacks later read that stored item's tjdot and pass it to a shared
 * DisplayStatisticManager. Clicks on either the nickname or the avatar go to the optional listener
 * with the wrapped index.
 */
package com.bralefen.staggeredfeed.sub.audio.bandstand

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.feed.BandstandItemLiveFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.R
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter

class BandstandFMAdapter : RecyclerView.Adapter<BandstandFMAdapter.BandstandFMViewHolder> {
    private var context: Context
    /**
     * Holds the real items; the adapter only ever refills it through replaceItems.
     */
    val items =  ArrayList<BandstandItemLiveFeed>()
    private var listener: OnClickFMItemListener? =null
    private val statisticManager: DisplayStatisticManager

    /**
     * Receives the clicked view, the wrapped item index and the item itself.
     */
    interface OnClickFMItemListener {
        fun onItemClick(view: View, position: Int, fmFeed: BandstandItemLiveFeed)
    }

    /**
     * Fills the item list before setting up the statistic manager, so the adapter is ready to show
     * rows as soon as it is attached.
     */
    constructor(context: Context, items: List<BandstandItemLiveFeed>, listener: OnClickFMItemListener?) {
        this.context = context
        this.listener = listener
        replaceItems(items)
        val displayStatisticManager =
            DisplayStatisticRouter.getManager("tag_花椒台_new")
        displayStatisticManager.setEnabled(true)
        statisticManager = displayStatisticManager
    }
    /**
     * Leaves the item list empty, so getItemCount reports 0 and nothing is bound.
     */
    constructor(context: Context, listener: OnClickFMItemListener?) {
        this.context = context
        this.listener = listener
        val displayStatisticManager =
            DisplayStatisticRouter.getManager("tag_花椒台_new")
        displayStatisticManager.setEnabled(true)
        statisticManager = displayStatisticManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BandstandFMViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.bandstand_fm_item, parent, false)
        return BandstandFMViewHolder(view)
    }

    override fun onBindViewHolder(holder: BandstandFMViewHolder, position: Int) {
        // The adapter loops over its items, so the adapter position is wrapped onto the list
        val p = position % items.size
        holder.nicknameView.text = items[p].author?.nickname
        GlideImageLoader.getInstance().loadImage(items[p].author?.avatar, holder.avatarView)
        // Kept on the holder so the attach and detach callbacks can report this item's tjdot.
        holder.feed = items[p]
        holder.nicknameView.setOnClickListener {
            listener?.onItemClick(it, p, items[p])
        }
        holder.avatarView.setOnClickListener {
            listener?.onItemClick(it, p, items[p])
        }
    }

    override fun onViewAttachedToWindow(holder: BandstandFMViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Items without a feed or tjdot are not reported.
        holder.feed?.tjdot?.let{
                statisticManager.onItemAttached(it)

        }
    }

    override fun onViewDetachedFromWindow(holder: BandstandFMViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.feed?.tjdot?.let{
                statisticManager.onItemDetached(it)
            }

    }

    /**
     * Any non-empty list is exposed as 2000 positions that cycle through the items, letting the
     * list scroll far past its real length.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else 2000

    /**
     * Clears before adding so that old items never remain; returns the addAll result.
     */
    private fun replaceItems(items: List<BandstandItemLiveFeed>): Boolean {
        this.items.clear()
        return this.items.addAll(items)
    }

    class BandstandFMViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nicknameView = itemView.findViewById<TextView>(R.id.bandstand_nickname)!!
        val avatarView = itemView.findViewById<ImageView>(R.id.bandstand_avatar)!!
        /**
         * Set during binding and read again when the view is attached or detached.
         */
        var feed: LiveFeed? = null

    }
}
