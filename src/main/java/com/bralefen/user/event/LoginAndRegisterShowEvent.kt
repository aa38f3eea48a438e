/*
 * Parcelable event holding two boolean flags, with its parcel code generated by Parcelize.
 */
package com.bralefen.user.event

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class LoginAndRegisterShowEvent(
    val isDialogStyle: Boolean,
    val isShown: Boolean,
) : Parcelable
