/*
 * Adapts the list of joined items into rows inside the shared ListAdapter, with loading turned off
 * at construction. Each item is mapped to a view type, a holder is created for that type, and
 * joined-group rows are bound with the model and the adapter's listener. The fans type given to
 * the adapter goes into every joined-group holder it creates.
 */
package com.bralefen.fansgroup.joined

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.fansgroup.FansType
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class JoinedAdapter(
    private val fansType: FansType,
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<JoinedItem>(loadingClickListener, context) {

    interface Listener : JoinedGroupViewHolder.Listener

    init {
        setLoadingEnabled(false)
    }

    /**
     * Binds only when both holder and item are the joined-group kind. The listener is set before
     * bind so it is there while binding.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        if (holder is JoinedGroupViewHolder && item is JoinedFansGroup) {
            holder.listener = listener
            holder.bind(item)
        }
    }

    /**
     * The when has a single branch, so every item here maps to the joined-group view type.
     */
    override fun getDataViewType(position: Int): Int {
        return when (items[position]) {
            is JoinedFansGroup -> VIEW_TYPE_JOINED_GROUP
        }
    }

    /**
     * An unknown view type falls back to a holder wrapping a bare TextView.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            VIEW_TYPE_DELETE_EXPIRE -> DeleteExpireViewHolder.create(parent)
            VIEW_TYPE_JOINED_GROUP -> JoinedGroupViewHolder.create(parent, fansType)
            else -> FeedViewHolder(TextView(parent.context))
        }
    }

    companion object {
        private const val VIEW_TYPE_JOINED_GROUP = 1
        private const val VIEW_TYPE_DELETE_EXPIRE = 2
    }
}
