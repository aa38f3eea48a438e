/*
 * Parcelable pair of an optional title and position, kept from shrinking.
 */
package com.bralefen.giftnew

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class MemberTitleInfo(
    val title: String?,
    val pos: Int?
) : Parcelable
