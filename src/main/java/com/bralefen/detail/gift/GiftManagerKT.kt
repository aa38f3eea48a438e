/*
 * Delivers a platform's gift list to a callback, trying the in-memory cache first, then a local
 * load, then a remote update. getGiftList checks the cache under a lock and, on a miss, launches
 * the slower work on an IO coroutine. Results from that work are posted to the main dispatcher. A
 * null or zero platform is rejected by both entry points.
 */
package com.bralefen.detail.gift

import com.bralefen.detail.gift.model.list.GiftListBean
import kotlin.jvm.JvmOverloads
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GiftManagerKT {

    private val lock = Any()

    /**
     * Shared by both entry points, so all background work here runs in this one scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    @JvmOverloads
    fun getGiftList(
        pos: String?,
        platform: Int? = 0,
        callback: GiftManagerCache.GetGiftListBeanCallBack?,
        useCache: Boolean = true
    ) {
        // The lock guards only the cache check and the launch; the coroutine body runs after the
        // lock is released.
        synchronized(lock) {
            if (platform == null || platform == 0) {
                // Reported synchronously on the caller's thread.
                callback?.onFailure()
                return
            }
            if (useCache) {
                val cachedGift = GiftManagerCache.getInstance().getCachedGiftList(platform)
                if (cachedGift != null) {
                    // A cache hit is delivered on the calling thread, not switched to Main.
                    callback?.onGiftListBean(cachedGift)
                    callback?.onRepeat(cachedGift.repeat)
                    return
                }
            }
            scope.launch(Dispatchers.IO) {
                // With useCache false, gift is null, so leftCount becomes 0 and the code goes
                // straight to a remote update.
                val gift = if (useCache) GiftManagerCache.getInstance().loadGiftList(platform) else null
                // Counts categories: a list with 3 categories gives 3 and is delivered, while a
                // null or empty category list gives 0 and triggers an update.
                val leftCount = gift?.let { giftListBean ->
                    giftListBean.category?.let { it.size } ?: 0
                } ?: 0
                if (leftCount > 0) {
                    withContext(Dispatchers.Main) {
                        callback?.onGiftListBean(gift)
                        callback?.onRepeat(gift?.repeat)
                    }
                } else {
                    // nothing usable locally, request an update and report back on the main thread
                    GiftManagerCache.getInstance().updateGiftList(pos, platform, object : GiftBaseCache.GiftUpdateCallBack {
                        override fun onGiftUpdateFailed(platform1: Int) {
                            scope.launch(Dispatchers.Main) {
                                callback?.onFailure()
                            }
                        }
                        override fun onGiftUpdated(platform1: Int, giftListBean: GiftListBean?) {
                            // A successful update that carries no list is still reported as a
                            // failure.
                            if (giftListBean != null) {
                                scope.launch(Dispatchers.Main) {
                                    callback?.onGiftListBean(giftListBean)
                                    callback?.onRepeat(giftListBean.repeat)
                                }
                            } else {
                                scope.launch(Dispatchers.Main) {
                                    callback?.onFailure()
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    fun updateGiftWithCheck(pos: String?, platform: Int?, updateCallBack: GiftBaseCache.GiftUpdateCallBack?) {
        // Returns without invoking updateCallBack.
        if (platform == null || platform == 0) return
        scope.launch(Dispatchers.IO) {
            GiftManagerCache.getInstance().updateGiftWithCheck(pos, platform, updateCallBack)
        }
    }
}
