/*
 * Parcelable holder for five optional text fields, so they can travel inside an Intent or Bundle.
 */
package com.bralefen.finish

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewLiveFinishAnchorCenter(
    val title: String?,
    val text: String?,
    val button: String?,
    val target: String?,
    val icon: String?
) : Parcelable
