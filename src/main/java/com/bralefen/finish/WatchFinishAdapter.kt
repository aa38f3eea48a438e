/*
 * Shows a mixed list of moment videos and focus feeds in a RecyclerView and picks one of two
 * holders by each item's runtime type. MomentItemBean items get a moment card. Its click first
 * forwards the view to the adapter's listener and then starts video playback with the whole list
 * and the relate id. Every other item gets a live card, which is bound only for a BaseFocusFeed
 * and jumps to that feed on click. setRelateId must run before binding, because holders read the
 * id at bind time. A grid decoration adds right spacing by span index.
 */
package com.bralefen.finish

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.moment.bean.MomentItemBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.ViewUtils
import com.bralefen.video.utils.VideoUtil

class WatchFinishAdapter(private val clickListener: View.OnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type 0 marks MomentItemBean rows and 1 marks every other row, and onCreateViewHolder maps
     * these values back to the two holders.
     */
    private var momentViewType = 0
    private val liveViewType = 1

    private var items = ArrayList<Any>()

    /**
     * This stays empty until setRelateId is called, and each holder captures the value current
     * when it is bound.
     */
    private var relateId = ""

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setRelateId(relateId: String) {
        this.relateId = relateId
    }

    /**
     * The caller's list is kept by reference, so later changes to it show up here, and clear()
     * empties that same list.
     */
    fun setItems(list: ArrayList<Any>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val o = items[position]
        return if (o is MomentItemBean) momentViewType else liveViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MomentViewHolder) {
            // The full items list is handed on as the playback list for the clicked moment.
            holder.bindMoment(
                items[position] as MomentItemBean,
                items as ArrayList<MomentItemBean>,
                relateId
            )
        } else if (holder is LiveViewHolder) {
            // Non-moment items that are not BaseFocusFeed get the live layout but are never bound.
            if (items[position] is BaseFocusFeed) {
                holder.bindFeed(items[position] as BaseFocusFeed)
            }
        }
    }

    /**
     * viewType 0 inflates the moment layout and passes the click listener, and any other value
     * gets the live layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        holder = if (viewType == momentViewType) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.Gi, parent, false)
            MomentViewHolder(itemView, clickListener)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.Fi, parent, false)
            LiveViewHolder(itemView)
        }
        return holder
    }

    class GridItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * This is converted from 10 dp to pixels once per decoration instance.
         */
        private val itemSpacing = DisplayUtils.dpToPx(10f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only items in span 0, 1 or 2 get a 10 dp right gap. Every other item keeps zero
            // offsets.
            val position = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
            when (position) {
                0, 1, 2 -> {
                    outRect.set(0, 0, itemSpacing, 0)
                }
            }
        }
    }

    class MomentViewHolder(itemView: View, private val clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        private var coverView: ImageView? = null
        private var durationView: TextView? = null

        init {
            coverView = itemView.findViewById(R.id.TS)
            durationView = itemView.findViewById(R.id.t80)

            // Duration digits use the shared number typeface.
            durationView?.typeface = GlobalFunctionsLite.getNumberTypeface()
        }

        private fun onMomentClick(
            holder: MomentViewHolder,
            relateId: String, bean: MomentItemBean?,
            list: ArrayList<MomentItemBean>?,
            view: View
        ) {
            // The listener and playback run only when the view's context is an Activity, and
            // otherwise the click does nothing.
            val context = view.context
            if (context is Activity) {
                holder.clickListener.onClick(view)
                // A null bean passes an empty video id.
                VideoUtil.startVideo(context, "", relateId, bean?.videoid ?: "", "", list)
            }
        }

        /**
         * With a null moment no cover or duration is set, but the click listener is still
         * attached.
         */
        fun bindMoment(moment: MomentItemBean?, moments: ArrayList<MomentItemBean>?, relateid: String) {
            moment?.let {
                coverView?.let { imgView ->
                    GlideImageLoader.getInstance().loadImage(it.cover, imgView, GlideImageLoader.ImageFitType.CenterCrop)
                }

                durationView?.let {
                    it.text = TimeUtils.formatDuration(moment.duration)
                }
            }

            // The listener captures this bind's values and replaces the one set by any earlier
            // bind of this holder.
            itemView.setOnClickListener { view ->
                onMomentClick(this, relateid, moment, moments, view)
            }
        }
    }

    class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var titleView: TextView? = null
        private var coverView: ImageView? = null
        private var authorView: TextView? = null
        private var heatView: TextView? = null

        init {
            titleView = itemView.findViewById(R.id.E50)
            coverView = itemView.findViewById(R.id.TS)
            authorView = itemView.findViewById(R.id.Y50)
            heatView = itemView.findViewById(R.id.d90)

            // Heat digits use the same number typeface as the moment duration.
            heatView?.typeface = GlobalFunctionsLite.getNumberTypeface()
        }

        private fun jumpToFocusFeed(feed: BaseFocusFeed?, view: View) {
            // The feed is passed on as given, even when it is null.
            if (view.context != null) {
                ActivityJumpUtils.jumpFocuse(
                    feed, view.context, "watch_finish",
                    "watch_finish", -1, null
                )
            }
        }

        fun bindFeed(feed: BaseFocusFeed?) {
            // With a null feed no title, heat, cover or author is set, but the click listener is
            // still attached.
            feed?.let {
                ViewUtils.setTitle(titleView, it)
                heatView?.text = formatHeat(it.current_heat)

                coverView?.let { imgView ->
                    GlideImageLoader.getInstance().loadImage(it.image, imgView, GlideImageLoader.ImageFitType.CenterCrop)
                }

                // A null author or verified name sets the author text to null.
                authorView?.text = it.author?.verifiedName
            }

            // The listener captures this bind's feed and replaces the one set by any earlier bind
            // of this holder.
            itemView.setOnClickListener { view ->
                jumpToFocusFeed(feed, view)
            }
        }
    }
}
