/*
 * Parsed from the get_sync args and passed to RNGetSyncCallback.handleGetSync.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class RNGetSyncParam(
    /**
     * 业务相关id
     */
    val relateId: String,
    /**
     * RN请求同步数据是暴露给RN的对象id
     */
    val uuid: String?,
    val customIdSync: List<KeyOfSyncKey>?
)
