/*
 * Carries two nullable avatar strings, left and right, as one Parcelable value.
 */
package com.bralefen.detail.gift.sendTogether

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class SendTogetherAvatarsData(val leftAvatar: String?,
                              val rightAvatar: String?): Parcelable
