package com.bralefen.phonenumber.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A mobile number region: its name ([zh]) and its calling code ([codes]). */
@Parcelize
data class PhoneNumberBean(val zh: String, val codes: String) : Parcelable
