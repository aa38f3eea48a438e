/*
 * Parcelable result that carries no data beyond a Unit value.
 */
package com.bralefen.fansgroup

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ClubAutoRenewResult(val unit: Unit) : Parcelable
