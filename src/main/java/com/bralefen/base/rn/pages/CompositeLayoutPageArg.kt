/*
 * Immutable arguments for opening a composite layout page; the empty companion object can receive
 * companion extension functions.
 */
package com.bralefen.base.rn.pages

import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync

data class CompositeLayoutPageArg(
    val uuid: String,
    val relateId: String,
    val anchorUid: String,
    val liveLayoutRnSync: LiveLayoutRnSync,
    val fromLiving: Boolean,
    val safeArea: CompositeLayoutSafeArea?,
) {
    companion object
}
