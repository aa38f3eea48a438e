/*
 * Fallback navigation used before registration; navigate ignores all its arguments, so calls made
 * before registration do nothing.
 */
package com.bralefen.nearby.xiehou.api

import android.content.Context

internal object NoopNearbyXiehouNavigationService : NearbyXiehouNavigationService {
    override fun navigate(
        focusInfo: Any?,
        context: Context?,
        from: String?,
        tag: String?,
        tagPosition: Int,
        subTag: String?,
        transType: String?
    ) {
    }
}
