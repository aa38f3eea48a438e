/*
 * Adds two things to DynamicCollectionListener: opening the collection dialog for a feed and
 * checking whether that dialog is on screen.
 */
package com.bralefen.detail.watch.dynamic.collection.holder

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.watch.dynamic.collection.DynamicCollectionListener

interface DynamicCollectionHolder : DynamicCollectionListener {
    fun showCollectionDialog(feed: BaseFocusFeed?)
    fun isCollectionDialogShowing(): Boolean
}
