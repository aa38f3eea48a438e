package com.bralefen.main.newtitlesign

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A newly lit title sign as its dialog shows it: the heading, the text lines under it, the sign's
 * icon and the page that its card opens.
 */
@Parcelize
data class NewTitleSignData(
    val title: String? = null,
    val content: String? = null,
    val sub_content: String? = null,
    val bottom_content: String? = null,
    val default_icon: String? = null,
    val scheme: String? = null,
) : Parcelable
