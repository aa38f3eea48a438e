/*
 * Multi-PK state payload; the member map and gift member list may be null, and giftIcon defaults
 * to null.
 */
package com.bralefen.base.rn.event

import androidx.annotation.Keep
import com.bralefen.giftnew.MemberTitleInfo
import com.bralefen.pk.bean.MemberBean

@Keep
data class RnMultiPkStateEvent(
    val linkRoomGiftOpen: Boolean,
    val platform: Int?,
    val uuid: String?,
    val members: Map<String, MemberTitleInfo>?,
    val giftMembers: List<MemberBean>?,
    val giftIcon: String? = null
)
