/*
 * Converts a multi-PK state event into the gift platform config, turning a null member map or gift
 * member list into an empty one and marking the source as RN.
 */
@file:JvmName("RNBizEventDispatcherKt")

package com.bralefen.base.rn.event

import com.bralefen.giftnew.ExternalGiftPlatformConfig

fun RnMultiPkStateEvent.toExternalGiftPlatformConfig(): ExternalGiftPlatformConfig {
    return ExternalGiftPlatformConfig(
        platform = platform,
        linkRoomGiftOpen = linkRoomGiftOpen,
        isPk = linkRoomGiftOpen,
        rewardExtra = null,
        titlePatches = members ?: emptyMap(),
        giftMembers = giftMembers ?: emptyList(),
        source = "RN",
        giftIcon = giftIcon,
    )
}
