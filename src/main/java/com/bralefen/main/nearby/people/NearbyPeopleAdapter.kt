/*
 * Adapter for the nearby people list, which holds SealedNearbyPeople items. Permission items get
 * view type 1 and a LocationPermissionRequestView holder, and people items get type 2 and a
 * PeopleViewHolder. The shared listener goes to both kinds of view. Binding first removes any
 * attach-state listener left in the item view's tag, then updates position and data. Each attach
 * of a people holder calls onAttached.
 */
package com.bralefen.main.nearby.people

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.nearby.live.R

class NearbyPeopleAdapter(
        private val listener: Listener,
        loadingListener: AdapterLoadingView.Listener,
        context: Context) : ListAdapter<SealedNearbyPeople>(loadingListener, context) {

    /**
     * Read once at construction; used only for the permission view's side margins.
     */
    private val horizontalMargin = context.resources.getDimensionPixelOffset(R.dimen.nearby_people_horizontal_margin)

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getDataViewType(position: Int): Int {
        // There is no else branch, so any new SealedNearbyPeople subtype must be added here.
        return when (getItems()[position]) {
            is NearbyPermission -> 1
            is NearbyPeople -> 2
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        // The tag must only hold an OnAttachStateChangeListener, or this cast throws.
        if (holder.itemView.tag != null) {
            holder.itemView.removeOnAttachStateChangeListener(holder.itemView.tag as View.OnAttachStateChangeListener)
        }

        when (holder) {
            is PeopleViewHolder -> (getItems()[position] as? NearbyPeople)?.let {
                holder.updatePosition(position)
                holder.bindData(it, holder)
            }
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            1 -> {
                val locationPermissionRequestView = LocationPermissionRequestView(context, 1)
                locationPermissionRequestView.setListener(listener)
                locationPermissionRequestView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(horizontalMargin, 0, horizontalMargin, 0)
                }
                PermissionViewHolder(locationPermissionRequestView)
            }
            2 -> PeopleViewHolder(
                    listener,
                    inflater.inflate(PeopleViewHolder.layoutId, parent, false))
            else -> FeedViewHolder(TextView(context))
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is PeopleViewHolder -> {
                // Runs on every attach, including when a recycled row scrolls back into view.
                holder.onAttached()
            }
        }
    }

    interface Listener : LocationPermissionRequestView.Listener, PeopleViewHolder.Listener {
    }

    companion object {
    }
}
