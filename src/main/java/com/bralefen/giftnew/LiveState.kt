/*
 * Parcelable holder of live-room gift state: two nullable flags defaulting to false, plus optional
 * reward, multi-PK, PK and room payloads.
 */
package com.bralefen.giftnew

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class LiveState(
    val linkRoomGiftOpen: Boolean? = false,
    val isMultiPk: Boolean? = false,
    val rewardExtra: String?,
    val multiPkData: MultiPkData?,
    val pkObj: String?,
    val proomData: ProomData?
) : Parcelable
