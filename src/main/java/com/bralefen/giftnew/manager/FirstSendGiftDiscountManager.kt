/*
 * Caches the current user's time-limited first-send gift discounts, keyed by gift id, and prices
 * gifts with them. Replacement calls rebuild the map from a server list, keeping only valid
 * entries. Each change re-arms one main-thread timer for the nearest refresh delay. When the timer
 * fires, expired entries are pruned and the listener gets the affected ids. Reads and writes of
 * the map share the object's monitor.
 */
package com.bralefen.giftnew.manager

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.network.HttpUtilsLite
import com.bralefen.user.UserUtilsLite
import kotlin.math.max

@StabilityInferred(parameters = 0)
object FirstSendGiftDiscountManager {
    /**
     * Posting on the main looper makes onExpiryTimer and its listener call run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val items = LinkedHashMap<String, FirstSendGiftDiscountItem>()
    private var listener: ((Set<String>) -> Unit)? = null
    /**
     * At most one expiry timer is pending; scheduleExpiryCheck cancels it before posting a new
     * one.
     */
    private var pendingRunnable: Runnable? = null
    @JvmOverloads
    fun getTotalAmount(item: GiftModel?, count: Long): Long {
        // Prices the real gift when one is wrapped, falling back to the given model; a null model
        // costs 0.
        val gift = item?.realGiftModel ?: item ?: return 0L
        val finalCount = max(count, 0L)
        if (finalCount == 0L) {
            return 0L
        }
        val baseAmount = gift.amount
        val activeItem = getActiveItem(gift.giftid)
        return if (activeItem != null) {
            // Only the first unit is discounted, e.g. amount 100, new_amount 60, count 3 gives 60
            // + 100 * 2 = 260.
            activeItem.new_amount + baseAmount * (finalCount - 1L)
        } else {
            baseAmount * finalCount
        }
    }

    @Synchronized
    fun getActiveItem(giftId: String?): FirstSendGiftDiscountItem? {
        val giftId = giftId ?: return null
        if (giftId.isBlank()) {
            return null
        }
        // Entries are dropped once expired, so a stored item is still checked against the current
        // server time.
        val item = items[giftId] ?: return null
        if (!isValid(item)) {
            return null
        }
        return item
    }

    fun getCountdownText(item: FirstSendGiftDiscountItem?): String? {
        return FirstSendGiftDiscountCountdownFormatter.formatRemaining(getRemainingMillis(item))
    }

    fun removeGift(giftId: String?){
        val giftId = giftId ?: return
        if (giftId.isBlank()) {
            return
        }
        var refreshed: String? = null
        synchronized(this) {
            // Only an entry that is no longer valid is removed; a valid one stays and nothing is
            // notified.
            val item = items[giftId] ?: return
            if (!isValid(item)) {
                items.remove(giftId)
                scheduleExpiryCheck()
                refreshed = giftId
            }
        }
        // The listener is called outside the lock, so a callback that reenters the manager cannot
        // block on it.
        refreshed?.let { referesh ->
            listener?.invoke(setOf(referesh))
        }
    }

    fun setListener(listener: ((Set<String>) -> Unit)?){
        this.listener = listener
    }

    @Synchronized
    private fun replaceAll(newItems: List<FirstSendGiftDiscountItem>, notifyNow: Boolean): Set<String> {
        // Old keys are joined with the new ones, so removed ids are also reported for refresh.
        val changedGiftIds = items.keys.toSet()
        items.clear()
        newItems.forEach { item ->
            val giftId = item.giftid ?: return@forEach
            if (giftId.isBlank()) {
                return@forEach
            }
            if (isValid(item)) {
                items[giftId] = item
            }
        }
        val refreshedChanges = changedGiftIds union items.keys
        scheduleExpiryCheck()
        // Both public callers pass false and receive the changed ids to handle themselves.
        if (notifyNow && refreshedChanges.isNotEmpty()) {
            listener?.invoke(refreshedChanges)
        }
        return refreshedChanges
    }

    @Synchronized
    private fun scheduleExpiryCheck() {
        pendingRunnable?.let(handler::removeCallbacks)
        pendingRunnable = null

        var mValue = 0L
        items.values.forEach {item ->
            val value = getCountdownValue(item)
            // Keeps the smallest non-zero delay, e.g. delays 5000 and 2000 arm the timer for 2000
            // ms; zero means no timer is armed.
            if (mValue == 0L || value < mValue) {
                mValue = value
            }
        }
        if (mValue == 0L) {
            return
        }
        pendingRunnable = Runnable {
            onExpiryTimer()
        }.also { runnable ->
            handler.postDelayed(runnable, mValue)
        }
    }

    private fun onExpiryTimer() {
        val refreshed = pruneExpiredGifts()
        if (refreshed.isNotEmpty()) {
            listener?.invoke(refreshed)
        }
    }

    @Synchronized
    private fun pruneExpiredGifts(): Set<String> {
        val changedGiftIds = items.keys.toSet()
        val expiredGiftIds = items.filterValues { !isValid(it) }.keys.toSet()
        expiredGiftIds.forEach(items::remove)
        scheduleExpiryCheck()
        // Returns every id held before pruning, not just the expired ones, so each of them is
        // refreshed.
        return changedGiftIds
    }

    private fun getCountdownValue(item: FirstSendGiftDiscountItem?): Long {
        return FirstSendGiftDiscountCountdownFormatter.getRefreshDelay(getRemainingMillis(item))
    }

    fun getCountdownRemainder(item: FirstSendGiftDiscountItem?): Long {
        return FirstSendGiftDiscountCountdownFormatter.getNextTickDelay(getRemainingMillis(item))
    }

    private fun getRemainingMillis(item: FirstSendGiftDiscountItem?): Long {
        if (item == null || item.end_time <= 0L) {
            return 0L
        }
        // Converts end_time from seconds to ms and subtracts server time, e.g. end 1000 s at
        // server time 999500 ms leaves 500 ms; a negative result means expired.
        return item.end_time * 1000L - HttpUtilsLite.currentServerTimeMillis()
    }

    private fun isValid(item: FirstSendGiftDiscountItem): Boolean {
        return !item.giftid.isNullOrBlank() && getRemainingMillis(item) > 0L
    }

    @Synchronized
    fun replaceGifts(
        newItems: List<FirstSendGiftDiscountItem>?
    ): Set<String> {
        return replaceAll(newItems.orEmpty(), notifyNow = false)
    }

    @Synchronized
    fun replaceOwnGifts(
        newItems: List<FirstSendGiftDiscountItem>?
    ): Set<String> {
        if (newItems.isNullOrEmpty()) {
            return replaceAll(emptyList(), notifyNow = false)
        }
        // Only entries sent by the logged-in user are kept; user ids are compared as strings, and
        // an empty result clears the cache.
        val filteredItems = newItems.filter { it.sender.toString() == UserUtilsLite.getUserId() }
        if (filteredItems.isEmpty()) {
            return replaceAll(emptyList(), notifyNow = false)
        }
        return replaceAll(filteredItems, notifyNow = false)
    }
}
