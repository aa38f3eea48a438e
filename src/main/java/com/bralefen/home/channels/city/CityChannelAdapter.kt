/*
 * Adapter for the city channel list: it maps each CityListItem subtype to a view type and a
 * matching holder. The base ListAdapter receives the loading click listener, and this class
 * handles data positions through getDataViewType, onCreateDataViewHolder and onBindDataViewHolder.
 * Holder attach and detach events are reported by adapter position to an optional
 * ViewAppearListener. Call setChannelId before tile holders are created, because each
 * CityTilesViewHolder captures the id when it is built.
 */
package com.bralefen.home.channels.city

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class CityChannelAdapter(
    private val viewAppearListener: ViewAppearListener?,
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<CityListItem>(loadingClickListener, context) {

    /**
     * Codes returned by getViewType and dispatched on in onCreateDataViewHolder.
     */
    companion object {
        const val typeCityCard = 1

        const val typePermission = 2

        const val typeCityBar = 3

        const val typeCityFeed = 4

        const val typeTileFeed = 5
    }

    private var channelId: String? = null

    override fun getDataViewType(position: Int): Int {
        return getViewType(items[position])
    }

    /**
     * This when has no else branch, so it compiles only because these five cases cover every
     * CityListItem subtype. A new subtype needs a case here and in onCreateDataViewHolder.
     */
    fun getViewType(item: CityListItem) = when (item) {
        is CityCard -> typeCityCard
        is CityPermission -> typePermission
        is CityBar -> typeCityBar
        is CityFeed -> typeCityFeed
        is TilesItem -> typeTileFeed
    }

    /**
     * Finds the first element equal to CityPermission, removes it and notifies the removal at that
     * index. Nothing happens if there is no such element.
     */
    fun removePermissionItem() {
        var index = -1
        for ((i, e) in items.withIndex()) {
            if (e == CityPermission) {
                index = i
                break
            }
        }
        if (index > -1) {
            // minus builds a new list without the first element equal to the match, which is the
            // element at index, so the notified position is correct.
            items = items - items[index]
            notifyItemRemoved(index)
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition can be RecyclerView.NO_POSITION while updates are pending, and the
        // listener receives that value unchanged.
        viewAppearListener?.onViewAppear(holder.adapterPosition)
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        viewAppearListener?.onViewDisappear(holder.adapterPosition)
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            typeCityCard -> {
                val view = inflater.inflate(CityCardHolder.layoutId, parent, false)
                CityCardHolder(view, listener)
            }
            typePermission -> {
                // Built in code rather than inflated from a layout.
                val view = LocationPermissionRequestView(parent.context)
                CityPermissionHolder(view)
            }
            typeCityBar -> {
                val view = inflater.inflate(CityBarHolder.layoutId, parent, false)
                CityBarHolder(view)
            }
            typeCityFeed -> {
                // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
                val view = inflater.inflate(CityFeedHolder.layoutId, parent, false) as ConstraintLayout
                CityFeedHolder(view)
            }
            typeTileFeed -> {
                val view = StaggeredTilesView(parent.context)
                // The holder keeps the channel id current at creation; a later setChannelId
                // doesn't reach holders that already exist.
                CityTilesViewHolder(view, channelId)
            }
            else -> {
                // Fallback for an unknown type. This plain FeedViewHolder is not a
                // CityChannelViewHolder, so onBindDataViewHolder skips it.
                FeedViewHolder(View(parent.context))
            }
        }
    }

    /**
     * Holders that aren't CityChannelViewHolder are left unbound. Bound holders get the item
     * together with the shared listener.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? CityChannelViewHolder)?.bind(items[position], listener)
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }
}
