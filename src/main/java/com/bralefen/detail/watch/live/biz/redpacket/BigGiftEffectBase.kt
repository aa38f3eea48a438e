/*
 * Sealed hierarchy of big gift effects: three wrap a ChatGift and one wraps an OgreEvent. Each one
 * exposes enabled, which is true by default.
 */
package com.bralefen.detail.watch.live.biz.redpacket

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.biz.ogre.OgreEvent

@StabilityInferred(parameters = 1)
sealed class BigGiftEffectBase {

    open val enabled: Boolean = true

    @StabilityInferred(parameters = 0)
    data class FullScreenAnimEffect(val chatBean: ChatGift) : BigGiftEffectBase()

    //聊天信息动画
    @StabilityInferred(parameters = 0)
    data class ChatGiftEffect(val chatBean: ChatGift) : BigGiftEffectBase()

    @StabilityInferred(parameters = 0)
    data class WordRedPackedEffect(val chatBean: ChatGift) : BigGiftEffectBase()

    @StabilityInferred(parameters = 1)
    data class OgreEffect(val ogreEffect: OgreEvent) : BigGiftEffectBase() {
        /**
         * Only the two stop events turn enabled off. As a getter, it is computed again from the
         * wrapped event on every read.
         */
        override val enabled: Boolean
            get() = ogreEffect !is OgreEvent.StopBuffEvent && ogreEffect !is OgreEvent.StopGift
    }
}
