/*
 * Turns the callback-based gift filter request into a suspending call that reports success as a
 * Boolean. The call skips the network request when the platform matches the last successful one,
 * unless force is set. It fails early when there is no anchor or the user is not logged in. The
 * filter state lives in HostSpecifiedGiftListFilter and FirstSendGiftDiscountManager, not here.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.logMessage
import com.bralefen.XpackConfig
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.giftnew.manager.FilterBean
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LiveBizGiftFilter(
    val anchor_uid: String?,
    val proomId: String?,
    val feedId: String?
) {

    companion object {
        private const val TAG = "LiveBizGiftFilter"
    }

    /**
     * Changes only on a successful response, so a failed or early-returned call leaves the
     * previous platform cached.
     */
    private var lastPlatform: Int = GiftListBean.NO_PLATFORM

    /**
     * Built once per instance and handed to every request's callback.
     */
    private val walletUrl = HttpUtils.appendParams(
        HttpConstant.WALLET.GIFT_FILTER, mapOf("f" to XpackConfig.getPackageTag())
    )

    suspend fun filterForPlatform(platform: Int, force: Boolean = false): Boolean =
        suspendCancellableCoroutine {
            logMessage(
                TAG,
                "filterForPlatform last:$lastPlatform,platform:$platform,force:$force"
            )
            // Example: after platform 2 succeeds, a second call with 2 resumes true with no
            // request, and force=true sends the request again.
            if (!force && lastPlatform == platform) {
                // The isActive checks on each resume keep a cancelled caller from being resumed.
                if (it.isActive) it.resume(true)
                return@suspendCancellableCoroutine
            }
            // Clearing the replacement gifts here means a logged-out or anchorless room shows no
            // filtered list; lastPlatform stays as it was.
            if (anchor_uid.isNullOrBlank() || !UserUtilsLite.isUserLogin()) {
                FirstSendGiftDiscountManager.replaceGifts(null)
                if (it.isActive) it.resume(false)
                return@suspendCancellableCoroutine
            }
            HostSpecifiedGiftListFilter.requestGiftFilterListForRoom(
                anchor_uid, platform.toString(), proomId, feedId,
                object : HostSpecifiedGiftListFilter.CallBack(walletUrl,
                    anchor_uid ?: "") {
                    override fun onFailure(
                        error: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: FilterBean?
                    ) {
                        // The super call runs before resuming, so the base callback's own failure
                        // handling completes first.
                        super.onFailure(error, errno, msg, response)
                        logMessage(
                            TAG,
                            "filterForPlatform failed last:$lastPlatform,platform:$platform，errno:$errno"
                        )
                        if (it.isActive) it.resume(false)
                    }

                    override fun onResponse(response: FilterBean?) {
                        // The base class processes the response before the platform is recorded as
                        // filtered.
                        super.onResponse(response)
                        // The platform is stored before resuming, so a caller that immediately
                        // retries with the same platform hits the cache.
                        lastPlatform = platform
                        if (it.isActive) it.resume(true)
                        logMessage(
                            TAG,
                            "filterForPlatform success last:$lastPlatform,platform:$platform"
                        )
                    }
                }
            )
        }

}
