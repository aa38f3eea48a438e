/*
 * Pages through a dynamic feed: each loadMore suspends until the use case's callback arrives,
 * turns the response into watch items and stores the returned offset in params for the next call.
 * The fields more and params are changed only from that callback. saveState puts the current
 * params into a Bundle with a type tag, and fromBundle reads them back.
 */
package com.bralefen.detail.watch.load

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.bralefen.detail.watch.WatchItem
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.home.channels.hot.DynamicFeedServiceImpl
import com.bralefen.home.channels.hot.DynamicFeedUseCase
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class FocusDynamicLoadMore(
    initParams: DynamicFeedParams,
) : WatchLoadMore {
    val useCase: DynamicFeedUseCase =
        DynamicFeedUseCase(DynamicFeedServiceImpl)

    var params = initParams

    /**
     * A null more in the initial params counts as true, so the first call still sends a request.
     */
    var more = initParams.more ?: true

    override val isLoading: Boolean
        get() = false

    override suspend fun loadMore(): List<WatchItem> = suspendCancellableCoroutine { con ->
        if (more) {
            useCase.execute(params) {
                // The first branch carries no feed data; it resumes with an empty list and leaves
                // more and params as they were.
                it.fold({
                    if (con.isActive) {
                        con.resume(listOf())
                    }
                }, { r ->
                    more = r.more
                    val list = r.toDynamicWatches()
                    // Params are updated before resuming, so a later call requests the page after
                    // the one just returned.
                    params = params.copy(offset = r.offset)
                    if (con.isActive) {
                        con.resume(list)
                    }
                })
            }
        } else {
            // Once the feed reports no more pages, calls return an empty list at once without a
            // request.
            con.resume(listOf())
        }
    }

    override val hasMore: Boolean
        get() = more

    /**
     * Only params are saved, including the latest offset, so a restored loader starts at that
     * offset; more is rebuilt from params.more.
     */
    override fun saveState(): Bundle = params.putParams(Bundle())

    companion object {
        fun DynamicFeedParams.putParams(bundle: Bundle): Bundle {
            bundle.putString("load_more_type", "dynamic_feed")
            bundle.putParcelable("dynamic_feed_params", this)
            return bundle
        }

        fun fromBundle(bundle: Bundle): DynamicFeedParams? {
            return BundleCompat.getParcelable(bundle, "dynamic_feed_params", DynamicFeedParams::class.java)
        }
    }
}
