package com.bralefen.detail.watch

import android.graphics.Rect
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import com.bralefen.detail.watch.dynamic.NewDynamicDetailFragment
import com.bralefen.detail.watch.live.LiveWatchContainerFragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

/**
 * Adapter for [WatchItem]
 */
class WatchFragmentAdapter(
    private val fragment: Fragment,
    private val viewportExtra: Rect,
    private val from: String,
    private val noFilter: Boolean,
    private val onViewDetachedListener: (FragmentViewHolder) -> Unit
) : FragmentStateAdapter(fragment) {

    private var items: List<WatchItem> = emptyList()

    /**
     * Fragments implementing WatchFragmentListener supply their own post-event listener when their
     * max lifecycle state changes. All other fragments and events get the default listener.
     */
    init {
        registerFragmentTransactionCallback(object : FragmentTransactionCallback() {

            override fun onFragmentMaxLifecyclePreUpdated(
                fragment: Fragment,
                maxLifecycleState: Lifecycle.State
            ): OnPostEventListener {
                val position = (fragment as? LiveWatchContainerFragment)?.position
                // 调试用的日志文本，未输出
                "onFragmentMaxLifecyclePreUpdated() called with: position = $position, maxLifecycleState = $maxLifecycleState"
                return when (fragment) {
                    is WatchFragmentListener -> {
                        fragment.createPostEventListener(maxLifecycleState) ?: super.onFragmentMaxLifecyclePreUpdated(fragment, maxLifecycleState)
                    }
                    else -> super.onFragmentMaxLifecyclePreUpdated(fragment, maxLifecycleState)
                }
            }

            override fun onFragmentPreAdded(fragment: Fragment): OnPostEventListener {
                "onFragmentPreAdded() called with: fragment = $fragment"
                return super.onFragmentPreAdded(fragment)
            }

            override fun onFragmentPreRemoved(fragment: Fragment): OnPostEventListener {
                "onFragmentPreRemoved() called with: fragment = $fragment"
                return super.onFragmentPreRemoved(fragment)
            }
        })

        registerAdapterDataObserver(LoggerOfAdapterDataObserver("WatchAdapter"))
    }

    /**
     * Returns the first index whose relateId matches. It returns -1 for a null or empty id, or
     * when nothing matches.
     */
    fun findPositionByRelateId(relateId: String?): Int {
        if (relateId.isNullOrEmpty()) {
            return -1
        }

        items.forEachIndexed { index, item ->
            if (TextUtils.equals(item.relateId, relateId)) {
                return index
            }
        }

        return -1
    }

    /**
     * One id per page. An item the diff matches to one of the old list keeps that item's id, so
     * its page keeps its fragment when items are inserted or removed before it; any other item
     * gets a new id.
     */
    private var itemIds: List<Long> = emptyList()
    private var nextItemId = 0L

    fun setItems(items: List<WatchItem>) {
        // The diff is computed between the old and new lists, each item taken out of preview so
        // a page that togglePreAt changed still matches its item. items must be replaced before
        // dispatch, because observers read getItemCount and createFragment from the new list.
        // detectMoves is false, so reordering is reported as removals plus insertions.
        val diffCallback = LiveWatchDiffCallback(this.items.map { it.togglePre(false) }, items.map { it.togglePre(false) })
        this.items = items
        val diff = DiffUtil.calculateDiff(diffCallback, false)
        val oldIds = itemIds
        itemIds = items.indices.map { diff.convertNewPositionToOld(it).let { old -> if (old == DiffUtil.DiffResult.NO_POSITION) nextItemId++ else oldIds[old] } }
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemId(position: Int): Long = itemIds[position]

    override fun containsItem(itemId: Long): Boolean = itemIds.contains(itemId)

    override fun onViewDetachedFromWindow(holder: FragmentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The listener runs after the base class has finished its detach handling.
        onViewDetachedListener(holder)
    }

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        // The when has no else branch over the sealed WatchItem, so adding a subclass without a
        // branch here fails to compile. The fragment receives the position it had when it was
        // created.
        return when (val item = items[position]) {
            is LiveWatch -> {
                LiveWatchContainerFragment.newInstance(item, position, viewportExtra, from)
            }
            is DynamicWatch -> {
                NewDynamicDetailFragment.newInstance(item, position)
            }
            is LiveDynamicWatch -> {
                LiveAndDynamicWatchFragment.newInstance(item, position, viewportExtra, from)
            }
        }
    }

    /**
     * Swaps in a toggled copy without notifying observers, so existing fragments are not
     * recreated. An out-of-range position leaves the contents unchanged.
     */
    fun togglePreAt(isPre: Boolean, position: Int) {
        val replaceItems = items.toMutableList()
        replaceItems.getOrNull(position)?.let { item ->
            replaceItems[position] = item.togglePre(isPre)
        }
        this.items = replaceItems
    }

    companion object
}
