/*
 * A Parcelable result that carries only a Unit value and no other data.
 */
package com.bralefen.live.prepare.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SaveResult(val unit: Unit) : Parcelable
