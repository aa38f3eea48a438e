/*
 * Parcelable holder for one callback string, parcelled by @Parcelize-generated code.
 */
package com.bralefen.guard.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GuardH5SaveCallbackBusBean(
    val callback: String
): Parcelable
