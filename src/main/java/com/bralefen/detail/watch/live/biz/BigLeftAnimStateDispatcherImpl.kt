/*
 * Turns visibility callbacks for the big-gift left animation into a MutableStateFlow that starts
 * false. Repeating the current value emits nothing new.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

//监听大礼物左侧动画可见性，对外暴露可见性状态
class BigLeftAnimStateDispatcherImpl : BigGiftLeftAnimVisibilityListener {
    val visible = MutableStateFlow(false)
    override fun onVisibilityChanged(visible: Boolean) {
        this.visible.update {
            visible
        }
    }

}
