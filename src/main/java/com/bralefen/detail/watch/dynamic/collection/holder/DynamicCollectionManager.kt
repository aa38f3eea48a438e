/*
 * Implements DynamicCollectionHolder by passing every list query and command straight to its
 * Listener. It also shows the collection dialog in the Listener's child FragmentManager. The
 * dialog is added and looked up under the same tag, so isCollectionDialogShowing only sees a
 * dialog that was added with that tag.
 */
package com.bralefen.detail.watch.dynamic.collection.holder

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.dynamic.collection.DynamicCollectionListener
import com.bralefen.detail.watch.dynamic.collection.DynamicCollectionVideosDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

@StabilityInferred(parameters = 0)
class DynamicCollectionManager(
    private val scope: CoroutineScope,
    private val listener: Listener,
) : DynamicCollectionHolder {
    companion object;

    override fun showCollectionDialog(feed: BaseFocusFeed?) {
        // A null feed, or any feed that is not a VideoFeed, is ignored and no dialog opens.
        val videoFeed = feed as? VideoFeed ?: return
        // The dialog gets the feed's relate id, collection id and collection name, which tell it
        // which collection to load and which video to find.
        DynamicCollectionVideosDialog
            .newInstance(videoFeed.relateid, videoFeed.collection_id, videoFeed.collection_name)
            .show(listener.childFragmentManager, "DynamicCollectionVideosDialog")
    }

    override fun isCollectionDialogShowing(): Boolean {
        val dialog =
            listener.childFragmentManager.findFragmentByTag("DynamicCollectionVideosDialog") as? DialogFragment
        // This is true only when the fragment exists and its Dialog is showing. A fragment that is
        // dismissed, or added but not yet showing, gives false.
        return dialog?.dialog?.isShowing == true
    }

    fun release() {
    }

    override val watchItemsFlow: StateFlow<List<WatchItem>>
        get() = listener.watchItemsFlow

    override val isEmpty: Boolean
        get() = listener.isEmpty

    override fun hasMoreItems(): Boolean {
        return listener.hasMoreItems()
    }

    override fun refreshItems() {
        listener.refreshItems()
    }

    override fun scrollToRelateId(relateId: String?, smoothScroll: Boolean) {
        listener.scrollToRelateId(relateId, smoothScroll)
    }

    /**
     * The host supplies the list state and the FragmentManager that owns the dialog.
     */
    interface Listener : DynamicCollectionListener {
        val childFragmentManager: FragmentManager
    }
}
