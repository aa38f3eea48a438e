/*
 * Parcelable pair of an author's nickname and uid, both nullable.
 */
package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class AuthorInfo(
    val nickname: String?,
    val uid: String?
) : Parcelable
