package com.bralefen.live.commnet.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The anchor a 1v1 call goes to: uid, nickname and avatar, handed to the call-out page. */
@Parcelize
data class AuthorInfo(
    val uid: String? = null,
    val nickname: String? = null,
    val avatar: String? = null
) : Parcelable
