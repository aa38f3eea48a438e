/*
 * Fetches further pages of a dynamic collection for the watch list. Paging state lives in
 * feedParams and hasMoreFlag, both seeded from the initial params. Each successful page updates
 * the flag and moves the offset forward, while a failure leaves both unchanged. loadMore turns the
 * callback-based use case into a suspend call. saveState writes the current params with a
 * load_more_type marker so fromBundle can rebuild them.
 */
package com.bralefen.detail.watch.load

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.bralefen.detail.watch.WatchItem
import com.bralefen.home.channels.hot.DynamicCollectionFeedParams
import com.bralefen.home.channels.hot.DynamicCollectionServiceImpl
import com.bralefen.home.channels.hot.DynamicCollectionUseCase
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 动态合集负责加载更多
 */
class DynamicCollectionLoadMore(initParams: DynamicCollectionFeedParams) : WatchLoadMore {

    companion object {

        /**
         * Writes both the type marker and the params into the given bundle and returns that same
         * bundle.
         */
        fun DynamicCollectionFeedParams.withParams(
            bundle: Bundle
        ): Bundle {
            return bundle.apply {
                putString(
                    "load_more_type",
                    "dynamic_collection"
                )
                putParcelable("dynamic_collection_params", this@withParams)
            }
        }

        /**
         * Returns null when the key is missing or holds no DynamicCollectionFeedParams.
         */
        fun fromBundle(bundle: Bundle): DynamicCollectionFeedParams? {
            return BundleCompat.getParcelable(
                bundle,
                "dynamic_collection_params",
                DynamicCollectionFeedParams::class.java
            )
        }
    }

    val useCase = DynamicCollectionUseCase(DynamicCollectionServiceImpl)

    var feedParams = initParams

    /**
     * A null more in the initial params counts as having more, so the first load is always
     * attempted.
     */
    var hasMoreFlag = initParams.more ?: true

    override val hasMore: Boolean
        get() = hasMoreFlag

    /**
     * Always false, because nothing here tracks a load in flight.
     */
    override val isLoading: Boolean
        get() = false

    // Without more data the continuation resumes at once with an empty list
    override suspend fun loadMore(): List<WatchItem> =
        suspendCancellableCoroutine { continuation ->
            if (hasMoreFlag) {
                useCase.execute(feedParams) {
                    // A failure resumes with an empty list and changes neither the flag nor the
                    // offset, so the next call repeats the same request.
                    it.fold({
                        if (continuation.isActive) {
                            continuation.resume(emptyList())
                        }
                    }) {
                        // The flag takes the response's more value. The offset copy sits outside
                        // the isActive checks, so it advances even if the caller was cancelled; a
                        // response offset of 20 makes the next request start at 20.
                        hasMoreFlag = it.more
                        val items = it.toDynamicWatches()
                        if (continuation.isActive) {
                            continuation.resume(items)
                        }
                        feedParams = feedParams.copy(
                            offset = it.offset
                        )
                    }
                }
            } else {
                continuation.resume(emptyList())
            }
        }

    /**
     * Saves the latest params, including the advanced offset, so a loader rebuilt with fromBundle
     * continues where this one stopped.
     */
    override fun saveState(): Bundle = feedParams.withParams(Bundle())
}
