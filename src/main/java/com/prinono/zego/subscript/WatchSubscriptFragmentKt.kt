@file:JvmName("WatchSubscriptFragmentKt")

package com.prinono.zego.subscript

import androidx.lifecycle.lifecycleScope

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
        watchSubscriptFragment.lifecycleScope.d {
            watchSubscriptFragment.checkForRenqiRedPacket(renqiRedPacketInfo)
        }
    }
}
