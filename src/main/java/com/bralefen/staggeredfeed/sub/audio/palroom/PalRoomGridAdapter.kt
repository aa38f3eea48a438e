/*
 * Shows a grid of room items, where a fixed item type is a "see more" tile and all other types are
 * bound as normal feed cards. Each card's size comes from the width passed at construction, with
 * the height taken from the layout's own width. Clicks on cards go to the optional listener
 * together with secondSource. The "see more" tile opens a room list screen with rank and source
 * extras for logged-in users and otherwise sends them to login. As in the other feed adapters, the
 * attach and detach callbacks report the holder's current feed tjdot to a shared
 * DisplayStatisticManager.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import com.bralefen.feeds.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.sub.audio.LiveFeedViewHolder
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils

class PalRoomGridAdapter : RecyclerView.Adapter<PalRoomGridViewHolder> {
    private var context: Context
    private val inflater  : LayoutInflater
    val items = ArrayList<PalRoomItemLiveFeed>()

    private val itemSpacing by lazy {
        computeItemSpacing()
    }
    var listener: LiveFeedViewHolder.Listener? = null
    /**
     * Passed as the rank_name extra when the "see more" tile opens the room list.
     */
    private var rankName: String? = ""
    private val statisticManager: DisplayStatisticManager
    /**
     * Stays 0 unless the full constructor supplies a width.
     */
    private var itemWidth = 0
    private var firstSource: String? = null
    var secondSource: String? = null
        private set
    /**
     * Builds the inflater and statistic manager only; the item list stays empty, so getItemCount
     * is 0.
     */
    constructor(context: Context) {
        this.context = context
        this.inflater = LayoutInflater.from(context)
        val displayStatisticManager =
            DisplayStatisticRouter.getManager("tag_花椒台_new")
        displayStatisticManager.setEnabled(true)
        statisticManager = displayStatisticManager
    }

    /**
     * Delegates to the basic constructor first, then loads the items and the values that later
     * clicks and item sizing use.
     */
    constructor(
        context: Context,
        items: List<PalRoomItemLiveFeed>,
        rank_name: String,
        itemWidth: Int,
        firstSource: String?,
        secondSource: String?
    ) : this(context) {
        this!!.replaceItems(items)
        this.rankName = rank_name
        this.itemWidth = itemWidth
        this.firstSource = firstSource
        this.secondSource = secondSource
    }

    private fun replaceItems(items: List<PalRoomItemLiveFeed>): Boolean {
        this.items.clear()
        return this.items.addAll(items)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PalRoomGridViewHolder {
        val itemView = inflater.inflate(R.layout.pal_room_grid_item, parent, false)
        //设置Item宽高
        val width = itemView.layoutParams.width
        // The height comes from the width declared in the inflated layout, not from itemWidth; for
        // example, a layout width of 330 px gives a height of 300 px.
        val height = (width / 1.1f).toInt()

        // Replaces the layout params so that every item gets the same fixed width and height.
        itemView.layoutParams = ConstraintLayout.LayoutParams(itemWidth, height)

        return PalRoomGridViewHolder(itemView, object : PalRoomGridViewHolder.Listener {
            override fun onItemClicked(view: View, position: Int, audio: LiveFeed) {
                // Looks up the clicked item by position in this adapter's list rather than using
                // the audio argument.
                listener?.onFeedClick(view, position, items.get(position), secondSource)
            }

        })
    }

    override fun onBindViewHolder(holder: PalRoomGridViewHolder, position: Int) {

        // Sets the holder's view type before binding, so the placeholder and the normal card are
        // shown for the right items.
        holder.applyViewType(items.get(position).palRoomItemtype)
        if (items.get(position).palRoomItemtype == 20) {
            /**
             * 如果当查看更多条目时，监听处理
             */
            val placeholder: View? = holder.placeholderView

            if (null != placeholder) {
                placeholder.setOnClickListener{
                    // Only logged-in users report the event and open the room list; the rank and
                    // sources are passed on, and second_source gets a fixed prefix.
                    if (UserUtilsLite.isLogin()) {
                        FinderEventsManager.reportFriendsEvent("friends_more")
                        ARouter.getInstance().build("/activity/makefriendsroom")
                            .withString("rank_name", rankName)
                            .withInt("from_feed", 10)
                            .withString("first_source", firstSource)
                            .withString("second_source", "更多-$secondSource")
                            .navigation();
                    } else {
                        // Login can only be started from an Activity context; with any other
                        // context the click does nothing.
                        val activity = if (context is Activity) context as Activity else null
                        activity?.let {
                            JumpActivityUtils.jumpToLogin(activity)
                        }
                    }
                }
            }

        } else {
            // Binding sets the holder's currentFeed, which the attach and detach callbacks read
            // later.
            holder.bind(items.get(position),position)
        }
    }

    private fun computeItemSpacing(): Int = DisplayUtils.dp2px(4.5f)

    /**
     * Unlike a looping adapter, each item appears exactly once.
     */
    override fun getItemCount(): Int = items.size

    override fun onViewAttachedToWindow(holder: PalRoomGridViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Reports this item's display when its view enters the window; holders with no feed or
        // tjdot are skipped.
        holder.currentFeed?.tjdot?.let {
                statisticManager.onItemAttached(it)
            }
    }

    override fun onViewDetachedFromWindow(holder: PalRoomGridViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Pairs with the attach report so the statistic manager sees the item leave the window.
        holder.currentFeed?.tjdot?.let {
                statisticManager.onItemDetached(it)
            }
    }

}
