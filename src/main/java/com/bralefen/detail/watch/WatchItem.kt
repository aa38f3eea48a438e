/*
 * Sealed base for pager items; togglePre returns this unchanged unless overridden.
 */
package com.bralefen.detail.watch

sealed class WatchItem(open val relateId: String, open val id: Long) {
    open fun togglePre(isPre: Boolean): WatchItem = this
}
