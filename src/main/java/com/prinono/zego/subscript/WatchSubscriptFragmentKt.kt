@file:JvmName("WatchSubscriptFragmentKt")

package com.prinono.zego.subscript

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import com.bralefen.bean.RenqiRedPacketInfo

/**
 * This is top-level, so Java callers reach it through WatchSubscriptFragmentKt.
 */
fun checkForRenqiRedPacket(
    watchSubscriptFragment: WatchSubscriptFragment,
    renqiRedPacketInfo: RenqiRedPacketInfo?
) {
    // A null info does nothing.
    if (renqiRedPacketInfo != null) {
        watchSubscriptFragment.lifecycleScope.launch {
            watchSubscriptFragment.checkForRenqiRedPacket(renqiRedPacketInfo)
        }
    }
}

/** The room's popularity red packet for a fragment not yet shown: it is checked once the view is up. */
fun setRenqiRedPacketInfo(
    watchSubscriptFragment: WatchSubscriptFragment,
    renqiRedPacketInfo: RenqiRedPacketInfo?
) {
    watchSubscriptFragment.pendingRenqiRedPacketInfo = renqiRedPacketInfo
}
