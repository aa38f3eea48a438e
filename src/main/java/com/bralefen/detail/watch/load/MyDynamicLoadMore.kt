/*
 * Loads further pages of a personal dynamic feed for the watch screen, bridging a callback-based
 * use case into a suspend call. Each successful page updates hasMore and moves params to the
 * offset the result carries, so the next loadMore call continues from there. saveState stores the
 * current params under the shared type key, so loadMoreFromBundle can rebuild an instance.
 */
package com.bralefen.detail.watch.load

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.bralefen.detail.watch.WatchItem
import com.bralefen.home.channels.hot.MyDynamicFeedParams
import com.bralefen.home.channels.hot.MyDynamicFeedServiceImpl
import com.bralefen.home.channels.hot.MyDynamicFeedUseCase
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MyDynamicLoadMore(initParams: MyDynamicFeedParams) : WatchLoadMore {

    val useCase = MyDynamicFeedUseCase(MyDynamicFeedServiceImpl)

    var params = initParams

    override var hasMore: Boolean = true

    override val isLoading: Boolean get() = false

    override fun saveState(): Bundle = params.toBundle(Bundle())

    /**
     * A failure resumes with an empty list and leaves hasMore and params unchanged, so calling
     * again retries the same page; the isActive guards skip resuming once the caller has been
     * cancelled.
     */
    override suspend fun loadMore(): List<WatchItem> = suspendCancellableCoroutine { cont ->
        useCase.execute(params) { either ->
            either.fold(
                { _ ->
                    if (cont.isActive) cont.resume(emptyList())
                },
                { result ->
                    hasMore = result.more
                    val items = result.toMyDynamicWatches()
                    // The next page starts at the offset returned by the server.
                    params = params.copy(offset = result.offset)
                    if (cont.isActive) cont.resume(items)
                },
            )
        }
    }

    companion object {
        private const val KEY_PARAMS = "my_dynamic_feed_params"

        fun fromBundle(bundle: Bundle): MyDynamicFeedParams? {
            return BundleCompat.getParcelable(bundle, KEY_PARAMS, MyDynamicFeedParams::class.java)
        }

        fun MyDynamicFeedParams.toBundle(bundle: Bundle): Bundle {
            bundle.putString(KEY_TYPE, TYPE_MY_DYNAMIC_FEED)
            bundle.putParcelable(KEY_PARAMS, this)
            return bundle
        }
    }
}
