/*
 * Delivers the cached GiftHalfBean for the selected platform to onHalfChanged, then asks
 * loadGiftList to load that platform and delivers again once the load succeeds. Each
 * selectPlatform and each dispose bump version, so a load callback whose captured version no
 * longer matches is dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.gift.model.list.GiftHalfBean
import java.lang.ref.WeakReference

/**
 * 与平台相关的 gift 折扣信息管理
 */
class LiveGiftDiscountManager(
    private val readCachedHalf: (Int) -> GiftHalfBean,
    private val loadGiftList: (Int, (Boolean) -> Unit) -> Unit,
    private val isCurrentPlatform: (Int) -> Boolean,
    private val onHalfChanged: (GiftHalfBean) -> Unit
) {
    private var disposed: Boolean = false
    private var version: Long = 0L
    private var selectedPlatform: Int? = null

    private fun onGiftListLoaded(platform: Int, version: Long, success: Boolean) {
        // For example, selecting 3 and then 5 makes versions 1 and 2, so a late success for 3
        // carries 1 and is ignored.
        if (!success || version != this.version) return
        applyHalf(platform)
    }

    private fun applyHalf(platform: Int) {
        if (disposed) return
        if (selectedPlatform != platform) return
        if (!isCurrentPlatform(platform)) return
        onHalfChanged(readCachedHalf(platform))
    }

    fun dispose() {
        disposed = true
        version++
    }

    /**
     * 通知刷新
     */
    fun refresh(platform: Int) {
        applyHalf(platform)
    }

    /**
     * 选择平台
     */
    fun selectPlatform(platform: Int) {
        if (disposed) return
        selectedPlatform = platform
        version++
        val requestVersion = version
        applyHalf(platform)
        if (platform <= 0) return
        if (!isCurrentPlatform(platform)) return
        val weakSelf = WeakReference(this)
        // Only a weak reference is captured, so a pending load does not keep this manager alive.
        loadGiftList(platform) { success ->
            weakSelf.get()?.onGiftListLoaded(platform, requestVersion, success)
        }
    }
}
