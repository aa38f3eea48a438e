/*
 * Returns the visibility flag unchanged, an identity mapping.
 */
package com.bralefen.detail.watch.live

/**
 * 映射当前显示状态。
 */
class VisibilityMapper {
    suspend fun collectVisible(isVisible: Boolean): Boolean {
        return isVisible
    }
}
