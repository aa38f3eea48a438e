/*
 * Parcelable holder for the club name, which the view model passes to the privilege tab.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ClubInfo(val clubName: String) : Parcelable {
}
