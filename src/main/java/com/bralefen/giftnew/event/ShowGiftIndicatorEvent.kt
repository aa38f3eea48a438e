/*
 * Carries whether the gift indicator should show new tips; both properties default to empty or
 * false.
 */
package com.bralefen.giftnew.event

data class ShowGiftIndicatorEvent protected constructor(
    private val from: String = "",
    val isShowNewTips: Boolean = false,
) : GiftPanelEvent("")
