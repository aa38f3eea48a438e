package com.bralefen.detail.watch.live

/**
 * 判断本帧是否包含 multi_pk_team_12 且其中 l 非空。
 */
internal fun WatchRNSeiInfo?.hasMultiPkTeamContent(): Boolean {
    // A null receiver, a missing team entry, or a null or empty l all count as no content.
    val team12 = this?.multi_pk_team_12 ?: return false
    return !team12.l.isNullOrEmpty()
}
