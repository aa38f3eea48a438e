/*
 * Pairs a nullable BaseSetting and a nullable AnchorSet in one Parcelable, so either part may be
 * absent.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PrepareLiveSetting(
    //基本设置
    val base: BaseSetting?,
    val set: AnchorSet?,
) : Parcelable
