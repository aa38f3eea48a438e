/*
 * Data holder for optional personal-room display fields; each one is nullable, so any of them may
 * be absent.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class PersonalRoomExt(
    val social_bg: String?,
    val room_category: String?,
    val title_img: String?,
    val watching: Long?,
    val make_friend_verify_icon_personal: String?,
    val make_friend_verify_text: String?,
    val guide_desc: String?,
    val cover_corner_radius: Int?
)
