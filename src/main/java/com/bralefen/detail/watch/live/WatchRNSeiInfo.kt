package com.bralefen.detail.watch.live

import androidx.annotation.Keep
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync

/**
 * 直播间 RN 布局相关 SEI，当前仅包含 multi_pk_team_12 字段。
 */
@Keep
data class WatchRNSeiInfo(
    val multi_pk_team_12: LiveLayoutRnSync?,
) {
    /** A composite PK (the 12-person team layout) is on while the SEI carries its layout. */
    fun isCompositePkActive(): Boolean = multi_pk_team_12 != null

    /** Where the composite PK puts the main video. */
    val videoPos: LiveLayoutRnSync.VideoPos?
        get() = multi_pk_team_12?.v
}
