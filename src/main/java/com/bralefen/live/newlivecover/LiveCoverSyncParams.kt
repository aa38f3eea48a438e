/*
 * Input for a cover sync: the current slots and whether this is the first sync.
 */
package com.bralefen.live.newlivecover

data class LiveCoverSyncParams(
    val coverItems: List<CoverItem>,
    val firstSync: Boolean
)
