package com.bralefen.live.quit.caption

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One group of the end-of-live caption: its title, the names listed under it and its icon.
 */
@Parcelize
data class CaptionGroup(
    val name: String,
    val names: List<String>,
    val icon: String
) : Parcelable
