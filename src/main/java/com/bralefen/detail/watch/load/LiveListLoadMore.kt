package com.bralefen.detail.watch.load

import android.os.Bundle
import com.bralefen.detail.WatchesListLoadMore
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.WatchesListLoadMoreParams
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.toLiveWatch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The watch screen's pager over a live list whose params [WatchesListLoadMore.from] serves (the
 * new-user guide's lives, a live window's list). The params stay in [WatchesListLoadMoreManager]
 * under [tag] while the state is saved; the bundle holds the tag.
 */
class LiveListLoadMore(
    private val tag: String,
    private val params: WatchesListLoadMoreParams,
    private val pager: WatchesListLoadMore,
) : WatchLoadMore {

    private var loading = false

    /** A failed page gives no items and leaves the pager where it was. */
    override suspend fun loadMore(): List<WatchItem> = suspendCancellableCoroutine { con ->
        loading = true
        pager.loadMore { result ->
            loading = false
            val lives = result.fold({ emptyList<WatchItem>() }, { feeds -> feeds.map { it.toLiveWatch() } })
            if (con.isActive) con.resume(lives)
        }
    }

    override fun saveState(): Bundle {
        WatchesListLoadMoreManager.putParams(tag, params)
        return bundleOf(tag)
    }

    override val hasMore: Boolean
        get() = pager.hasMore()

    override val isLoading: Boolean
        get() = loading

    companion object {
        private const val KEY_TAG = "live_list_tag"

        /** The bundle of the list kept under [tag], or null when no pager serves [params]. */
        fun bundleFor(tag: String, params: WatchesListLoadMoreParams): Bundle? {
            if (WatchesListLoadMore.from(params) == null) return null
            WatchesListLoadMoreManager.putParams(tag, params)
            return bundleOf(tag)
        }

        private fun bundleOf(tag: String) = Bundle().apply {
            putString(KEY_TYPE, TYPE_LIVE_LIST)
            putString(KEY_TAG, tag)
        }

        fun fromBundle(bundle: Bundle): LiveListLoadMore? {
            val tag = bundle.getString(KEY_TAG) ?: return null
            val params = WatchesListLoadMoreManager.getParams(tag) ?: return null
            WatchesListLoadMoreManager.removeParams(tag)
            val pager = WatchesListLoadMore.from(params) ?: return null
            return LiveListLoadMore(tag, params, pager)
        }
    }
}
