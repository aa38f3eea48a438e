package com.bralefen.fansgroup

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 我的超级粉丝-佩戴LOGO列表: the super-fans logos the user may wear, as mySuperFansLogoList answers.
 */
@Parcelize
data class LogoWearListEntity(
    val logoWearList: List<LogoWearListItemEntity?>?,
) : Parcelable
