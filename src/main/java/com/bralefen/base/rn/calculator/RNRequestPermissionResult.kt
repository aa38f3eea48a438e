package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

/**
 * 【text】(业务说明：RN 权限申请结果)
 */
@Keep
data class RNRequestPermissionResult(
    /**
     * 【text】(业务说明：是否授权成功)
     */
    val success: Boolean,
    /**
     * 【text】(业务说明：权限类型)
     */
    val permission: String
)
