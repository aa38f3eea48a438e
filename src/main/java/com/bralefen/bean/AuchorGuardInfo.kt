/*
 * Parcelable record of four nullable strings; all but bg_pattern default to an empty string.
 */
package com.bralefen.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AuchorGuardInfo(
    val bg_pattern: String?,
    val guardGiftTray: String? = "",
    val guardLogo: String? = "",
    val guardName: String? = ""
 ) : Parcelable {
}
