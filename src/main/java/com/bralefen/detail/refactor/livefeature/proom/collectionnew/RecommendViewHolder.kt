/*
 * View holder that binds a recommended-follow item, together with its list position, to a
 * RecommendProomView.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView

class RecommendViewHolder(private val view: View) : FocusRoomViewHolder(view) {
    fun bind(recommendFeed: SealedFocusRoomItemFeed.RecommendFeed, position: Int) {
        (view as? RecommendProomView)?.bindFeed(recommendFeed.getFeed(), position)
    }

    companion object {
        fun create(parent: ViewGroup, adapterListener: FocusRoomAdapter.Listener?): RecommendViewHolder {
            val view = RecommendProomView(parent.context).apply {
                // The listener is set only when one is given; a null adapter listener leaves the
                // view's listener as it was.
                adapterListener?.let(this::setListener)
            }
            return RecommendViewHolder(view)
        }
    }
}
