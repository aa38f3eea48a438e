/*
 * Nullable avatar, sn, usign, pullUrl and encode strings for one PK entry.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class LiveFeedExtPkInfo(
    val avatar: String?,
    val sn: String?,
    val usign: String?,
    val pullUrl: String?,
    val encode: String?
)
