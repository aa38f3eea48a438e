/*
 * Benefits that a gate request in JiaoyouCardGateContext can ask about.
 */
package com.bralefen.jiaoyoucard.api.model

enum class JiaoyouCardBenefit {
    ExclusiveEmoji,
    ExclusiveGift,
    WorldMessage,
}
