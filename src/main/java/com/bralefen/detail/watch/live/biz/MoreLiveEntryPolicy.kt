/*
 * Entry is allowed only when hostVisible is true and h5Hidden, clear and record are all false.
 */
package com.bralefen.detail.watch.live.biz

internal object MoreLiveEntryPolicy {
    fun canEnter(
        hostVisible: Boolean,
        h5Hidden: Boolean,
        clear: Boolean,
        record: Boolean,
    ): Boolean = hostVisible && !h5Hidden && !clear && !record
}
