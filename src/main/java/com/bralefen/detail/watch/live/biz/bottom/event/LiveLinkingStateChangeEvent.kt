/*
 * Event pairing a linking flag with a nullable MemberBean list.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.pk.bean.MemberBean

data class LiveLinkingStateChangeEvent(
    val linking: Boolean,
    val list: List<MemberBean>?
) : LiveBottomEvent()
