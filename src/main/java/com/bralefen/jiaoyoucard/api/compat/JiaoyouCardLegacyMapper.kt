/*
 * Builds a JiaoyouCardSnapshot from loose legacy fields, trimming each optional string and turning
 * blank ones into null. JvmOverloads gives Java callers overloads that drop trailing defaulted
 * parameters.
 */
package com.bralefen.jiaoyoucard.api.compat

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshotSource
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object JiaoyouCardLegacyMapper {
    @JvmStatic
    @JvmOverloads
    fun buildSnapshot(
        isMember: Boolean,
        expireText: String? = null,
        badgeIconUrl: String? = null,
        nicknameColor: String? = null,
        privilegePageUrl: String? = null,
        source: JiaoyouCardSnapshotSource = JiaoyouCardSnapshotSource.Unknown,
        privilegeCardImageUrl: String? = null,
    ): JiaoyouCardSnapshot {
        // For example, an expireText of "  " becomes null and " 30 days " becomes "30 days";
        // isMember and source pass through unchanged. privilegeCardImageUrl is last in the
        // parameter list, so a Java call can pass it only after also passing source.
        return JiaoyouCardSnapshot(
            isMember = isMember,
            expireText = expireText.normalize(),
            badgeIconUrl = badgeIconUrl.normalize(),
            privilegeCardImageUrl = privilegeCardImageUrl.normalize(),
            nicknameColor = nicknameColor.normalize(),
            privilegePageUrl = privilegePageUrl.normalize(),
            source = source,
        )
    }
}

// Trims the value; blank results become null.
private fun String?.normalize(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
