package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

/**
 * 【text】(业务说明：RN 权限申请入参)
 */
@Keep
data class RNRequestPermissionArg(
    /**
     * 【text】(业务说明：权限类型，如 location)
     */
    val permission: String
)
