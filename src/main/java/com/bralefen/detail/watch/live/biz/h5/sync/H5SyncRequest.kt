/*
 * Wraps a nullable list of sync keys, preserved under shrinking by @Keep.
 */
package com.bralefen.detail.watch.live.biz.h5.sync

import androidx.annotation.Keep

@Keep
class H5SyncRequest(
    val syncKeys: List<String>?,
)
