/*
 * Works out which avatar URLs and audit marker to show after a refresh, using user fields and
 * fallback fields in a fixed order. nullIfBlank turns blank values into null so each elvis chain
 * moves on to the next source.
 */
package com.bralefen.me.model

import com.bralefen.bean.AuchorBean

object AvatarRefreshDisplayResolver {
    private fun String?.nullIfBlank(): String? {
        return if (isNullOrBlank()) null else this
    }

    fun resolve(user: AuchorBean?, fallback: AvatarRefreshFallback): AvatarRefreshDisplayState {
        // Pending-audit avatar first, then the fallback, then the user's current avatar
        val staticUrl = user?.avatar_d_audit_l.nullIfBlank()
            ?: fallback.staticAvatarUrl.nullIfBlank()
            ?: user?.avatar_l.nullIfBlank()
            ?: fallback.currentStaticAvatarUrl

        // The preview chain ends in an empty string when no source has a URL.
        val dynamicPreviewUrl = user?.avatar_d_audit_mp4.nullIfBlank()
            ?: fallback.dynamicAvatarMp4Url.nullIfBlank()
            ?: user?.avatar_d_mp4.nullIfBlank()
            ?: ""

        // The audit marker shows only when avatar_d_audit_status equals 121, and a null user gives
        // false.
        return AvatarRefreshDisplayState(
            staticAvatarUrl = staticUrl,
            dynamicAvatarPreviewUrl = dynamicPreviewUrl,
            showDynamicAvatarAudit = user?.avatar_d_audit_status == 121
        )
    }
}
