/*
 * Pairs a sync key with an id; only the key joins allKeys.
 */
package com.bralefen.detail.watch.live.biz.h5.sync

import androidx.annotation.Keep

@Keep
data class H5SyncCustom(
    val key: String,
    val id: String
)
