/*
 * View holder that shows a headline item in the HeadLineView made by create.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup
import com.bralefen.main.headline.HeadLineView

class HeadLineHolder(private val view: View) : FocusRoomViewHolder(view) {
    fun bind(headLineFeed: SealedFocusRoomItemFeed.HeadLineItemFeed) {
        // Nothing is set when the feed has no data or the view is not a HeadLineView.
        headLineFeed.getFeed().data?.let {
           (view as? HeadLineView)?.setData(it)
        }
    }

    companion object {
        fun create(parent: ViewGroup): HeadLineHolder {
            val view = HeadLineView(parent.context)
            return HeadLineHolder(view)
        }
    }
}
