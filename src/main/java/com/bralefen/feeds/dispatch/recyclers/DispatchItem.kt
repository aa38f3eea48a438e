/*
 * A closed set of row kinds for the looping list; its one kind wraps a grid view model.
 */
package com.bralefen.feeds.dispatch.recyclers

import com.bralefen.feeds.grid.FeedGridViewHolder

sealed class DispatchItem {

    class DispatchFeed(val feedGridViewModel: FeedGridViewHolder.FeedGridViewModel) : DispatchItem()

}
