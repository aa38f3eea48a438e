/*
 * Parcelable holder for one params string, parcelled by @Parcelize-generated code.
 */
package com.bralefen.guard.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GuardH5LoadCallbackBusBean(
    val params: String
) : Parcelable
