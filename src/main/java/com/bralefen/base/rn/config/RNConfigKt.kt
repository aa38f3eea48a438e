/*
 * Decides RN use in order: switch off or blacklisted uid gives false, whitelisted uid gives true,
 * otherwise the page's version and uid-suffix rule decides.
 */
package com.bralefen.base.rn.config

/**
 * 判断用户 uid 是否命中 end_number
 */
fun PageSettingBean.matchesEndNumber(uid: String, version: Int): Boolean {
    if (version >= mini_version) {
        if (endNumberList.isEmpty()) return false
        // For example, uid "1023" matches suffix "23".
        return endNumberList.any { uid.endsWith(it) }
    }
    return false
}

fun RNConfigBean.shouldUseRN(
    page: String,
    uid: String,
    version: Int
): Boolean {
    if (!on) return false

    if (blackList.contains(uid)) return false

    if (whiteList.contains(uid)) return true

    return pageSettingMap[page]?.matchesEndNumber(uid, version) ?: false
}
