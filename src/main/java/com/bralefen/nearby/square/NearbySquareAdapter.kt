/*
 * Shows the nearby-square feed as rows of four kinds: square items, a location-permission request,
 * a random-accost view and an accost-assistant tip. getDataViewType maps each item to a type code,
 * onCreateDataViewHolder builds the matching view for that code, and onBindDataViewHolder passes
 * the item to its holder. The same Listener instance is shared by the item, permission and tip
 * views.
 */
package com.bralefen.nearby.square

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.nearby.live.R
import com.bralefen.nearby.square.view.AccostAsistantTipView

class NearbySquareAdapter(loadingView: AdapterLoadingView.Listener, context: Context, private val listener: Listener) : ListAdapter<SealedNearbySquareData>(loadingView, context) {
    companion object{
        private val TAG = NearbySquareAdapter::class.java.simpleName
    }

    /**
     * Read once at construction and used as the left and right margin of the permission row.
     */
    private val horizontalMargin: Int = context.resources.getDimensionPixelOffset(com.bralefen.R.dimen.nearby_square_horizontal_margin)

    override fun getDataViewType(position: Int): Int {
        return getItemType(items[position])
    }

    /**
     * The codes must match the branches in onCreateDataViewHolder: an item gives 0, permission 1,
     * random accost 2 and tip 3. Any other subtype falls back to 0.
     */
    private fun getItemType(item: SealedNearbySquareData): Int {
        return when(item) {
            is SealedNearbySquareData.NearbySquareItemData -> 0
            is SealedNearbySquareData.NearbyRandomAccost -> 2
            is SealedNearbySquareData.NearbyPermission -> 1
            is SealedNearbySquareData.NearbyAccostAssistantTip -> 3
            else -> 0
        }
    }

    /**
     * Binds only when both the holder and the item match one of three pairs. Permission rows and
     * mismatched pairs are left as they were created.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val data = items[position]
        if (holder is SealedNearbySquareVH.NearbySquareItemViewHolder && data is SealedNearbySquareData.NearbySquareItemData) {
            holder.bind(data)
        } else if (holder is SealedNearbySquareVH.RandomAccostViewHolder && data is SealedNearbySquareData.NearbyRandomAccost) {
            holder.bind(data)
        } else if (holder is SealedNearbySquareVH.AccostAssistantTipViewHolder && data is SealedNearbySquareData.NearbyAccostAssistantTip) {
            holder.bind(data)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            0 -> {
                SealedNearbySquareVH.NearbySquareItemViewHolder.create(parent, listener)
            }
            1 -> {
                // The second argument 1 is passed unchanged to LocationPermissionRequestView.
                LocationPermissionRequestView(parent.context, 1).apply {
                    setListener(listener)
                    // In Android, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the row fills the
                    // width minus horizontalMargin on each side.
                    layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                        val margin = horizontalMargin
                        setMargins(margin, 0, margin, 0)
                    }
                }.let { view ->
                    SealedNearbySquareVH.PermissionViewHolder(view)
                }
            }
            2 -> {
                RandomAccostView(parent.context).let{ view ->
                    SealedNearbySquareVH.RandomAccostViewHolder(view)
                }
            }
            3 -> {
                AccostAsistantTipView(parent.context).apply {
                    setListener(listener)
                }.let { view ->
                    SealedNearbySquareVH.AccostAssistantTipViewHolder(view)
                }
            }
            else -> {
                // An unknown type code gets a plain empty TextView holder rather than an error.
                TextView(parent.context).let {
                    FeedViewHolder(it)
                }
            }
        }
    }

    /**
     * One object must handle the callbacks of the item holder, the permission view and the tip
     * holder, because create and setListener all receive this same listener.
     */
    interface Listener: SealedNearbySquareVH.NearbySquareItemViewHolder.Listener, LocationPermissionRequestView.Listener, SealedNearbySquareVH.AccostAssistantTipViewHolder.Listener

}
