/*
 * Holds a buff's chat bean, icon, optional gift effect and countdown text, which defaults to
 * empty.
 */
package com.bralefen.detail.watch.live.biz.buff

import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.lashou.view.buff.ChatBuffBean

data class BuffInfoWrapper(
    val chatBuffBean: ChatBuffBean?,
    val buffIcon: String,
    val effectModel: GiftEffectModel?,
    val countDownText: String = "",
)
