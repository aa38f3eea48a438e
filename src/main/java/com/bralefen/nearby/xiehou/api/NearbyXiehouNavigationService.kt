/*
 * Declares one navigation call taking an untyped focus object, a context and several nullable
 * routing strings.
 */
package com.bralefen.nearby.xiehou.api

import android.content.Context

interface NearbyXiehouNavigationService {
    fun navigate(
        focusInfo: Any?,
        context: Context?,
        from: String?,
        tag: String?,
        tagPosition: Int,
        subTag: String?,
        transType: String?
    )
}
