package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

/**
 * 【text】(业务说明：注册需要实时 更新的key)
 */
@Keep
data class RNRegisterSyncParam(
    val uuid: String?,
    val syncKeys: List<KeyOfSyncKey>,
)
