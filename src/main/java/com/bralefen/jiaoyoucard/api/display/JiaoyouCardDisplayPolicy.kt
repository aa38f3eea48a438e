/*
 * Derives what the UI may show from a snapshot, trimming each string again so that blank values
 * count as absent. The badge, expiry text and nickname color are hidden for non-members.
 */
package com.bralefen.jiaoyoucard.api.display

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardBadge
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot
import kotlin.jvm.JvmStatic

object JiaoyouCardDisplayPolicy {
    @JvmStatic
    fun createBadge(snapshot: JiaoyouCardSnapshot): JiaoyouCardBadge? {
        val badgeIconUrl = normalize(snapshot.badgeIconUrl)
        // A member with a blank badgeIconUrl gets no badge, and neither does any non-member.
        if (!snapshot.isMember || badgeIconUrl == null) {
            return null
        }
        return JiaoyouCardBadge(iconUrl = badgeIconUrl)
    }

    @JvmStatic
    fun getExpireText(snapshot: JiaoyouCardSnapshot): String? {
        if (!snapshot.isMember) {
            return null
        }
        return normalize(snapshot.expireText)
    }

    @JvmStatic
    fun getNicknameColor(snapshot: JiaoyouCardSnapshot): String? {
        if (!snapshot.isMember) {
            return null
        }
        return normalize(snapshot.nicknameColor)
    }

    /**
     * Unlike the other getters, this one ignores isMember and returns the image for non-members
     * too.
     */
    @JvmStatic
    fun getPrivilegeCardImageUrl(snapshot: JiaoyouCardSnapshot): String? {
        return normalize(snapshot.privilegeCardImageUrl)
    }
}

// Trims the value; blank results become null.
private fun normalize(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }
