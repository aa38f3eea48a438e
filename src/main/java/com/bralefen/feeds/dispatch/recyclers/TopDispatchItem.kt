/*
 * A closed set of row kinds for the top list; its one kind wraps a top grid view model.
 */
package com.bralefen.feeds.dispatch.recyclers

sealed class TopDispatchItem {

    class TopDispatchFeed(val feedGridViewModel: TopFeedGridViewHolder.TopFeedGridViewModel) : TopDispatchItem()

}
