/*
 * Holds three nullable BaseItem lists, each keyed by its own field name.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OptionItem(val talent: ArrayList<BaseItem>?, val dressing: ArrayList<BaseItem>?, val character: ArrayList<BaseItem>?) : Parcelable
