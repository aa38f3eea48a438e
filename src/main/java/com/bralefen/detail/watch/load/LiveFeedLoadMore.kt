/*
 * Pages through a hot feed the same way as the dynamic loader: each loadMore suspends on the use
 * case's callback, converts the response into watch items and moves the stored offset forward.
 * Unlike that loader, it sends a request on every call even when hasMore is false. The isPre flag
 * is passed to item conversion and exposed through isPreload. The Bundle helpers save params under
 * their own type tag and key.
 */
package com.bralefen.detail.watch.load

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.bralefen.detail.watch.WatchItem
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedServiceImpl2
import com.bralefen.home.channels.hot.HotFeedUseCase
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LiveFeedLoadMore(
    initParams: HotFeedParams,
    private val isPre: Boolean = true,
) : WatchLoadMore {
    val useCase: HotFeedUseCase =
        HotFeedUseCase(HotFeedServiceImpl2)

    var params = initParams

    /**
     * Always starts true and is set only from responses; loadMore never reads it, so callers must
     * check hasMore themselves.
     */
    var more = true

    override val isLoading: Boolean
        get() = params.type == "dynamic"

    override suspend fun loadMore(): List<WatchItem> = suspendCancellableCoroutine { con ->
        useCase.execute(params) {
            // This branch gets no data, so the offset stays the same and the next call repeats the
            // same request.
            it.fold({
                if (con.isActive) {
                    con.resume(listOf())
                }
            }, { f ->
                more = f.more
                val list = f.toWatchItems(
                    simplePre = isPre,
                    goBackPre = f.lookMyself,
                    noFilter = f.noFilter,
                    time = if (f.lookMyself) System.currentTimeMillis() else 0L
                )
                // The response offset becomes the start of the next request, and it is stored
                // before the caller is resumed.
                params = params.copy(offset = f.offset)
                if (con.isActive) {
                    con.resume(list as List<WatchItem>)
                }
            })
        }
    }

    override val hasMore: Boolean
        get() = more

    val isPreload: Boolean
        get() = isPre

    override fun toString(): String {
        return "LiveFeedLoadMore,params:$params,isPre:$isPre"
    }

    /**
     * The saved Bundle holds only params with the latest offset; isPre and more are not stored.
     */
    override fun saveState(): Bundle = params.putParams(Bundle())

    companion object {
        fun HotFeedParams.putParams(bundle: Bundle): Bundle {
            bundle.putString("load_more_type", "live_feed")
            bundle.putParcelable("live_feed_params", this)
            return bundle
        }

        fun fromBundle(bundle: Bundle): HotFeedParams? {
            return BundleCompat.getParcelable(bundle, "live_feed_params", HotFeedParams::class.java)
        }
    }
}
