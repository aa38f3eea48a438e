/*
 * The declaration order here sets the cycle that nextOrderType follows: NATURE, DESC, ASC, then
 * back to NATURE.
 */
package com.bralefen.detail.gift.model

enum class GiftOrderType {
    NATURE, DESC, ASC
}
