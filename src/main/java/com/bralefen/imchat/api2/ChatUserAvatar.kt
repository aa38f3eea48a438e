/*
 * Carries up to five avatar URL variants, any of which may be null.
 */
package com.bralefen.imchat.api2

data class ChatUserAvatar(
    val avatar: String?,
    val avatar_d: String?,
    val avatar_d_m: String?,
    val avatar_d_l: String?,
    val avatar_d_o: String?
) {

    fun hasAvatar(): Boolean {
        // True when at least one field is non-null and non-empty; all null or empty strings give
        // false.
        if (avatar?.isNotEmpty() == true ||
            avatar_d?.isNotEmpty() == true ||
            avatar_d_m?.isNotEmpty() == true ||
            avatar_d_l?.isNotEmpty() == true ||
            avatar_d_o?.isNotEmpty() == true
        ) {
            return true
        }
        return false
    }

}
