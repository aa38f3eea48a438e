/*
 * Single callback fired when the external gift becomes visible.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

interface OnExternalGiftVisibleListener {
    fun onExternalGiftVisible()
}
