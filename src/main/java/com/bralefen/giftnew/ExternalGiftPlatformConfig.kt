package com.bralefen.giftnew

import com.bralefen.pk.bean.MemberBean

/**
 * 外部礼物面板平台配置数据
 */
data class ExternalGiftPlatformConfig(
    val platform: Int?,
    val linkRoomGiftOpen: Boolean,
    val isPk: Boolean,
    val rewardExtra: String?,
    val titlePatches: Map<String, MemberTitleInfo>,
    val giftMembers: List<MemberBean>,
    val source: String,
    val giftIcon: String?
)
