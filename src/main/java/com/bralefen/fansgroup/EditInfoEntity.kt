/*
 * Parcelable holder for two non-null edit strings.
 */
package com.bralefen.fansgroup

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class EditInfoEntity (val detaiEdit: String, val nameEdit: String) : Parcelable
