/*
 * Parcelable value holding one content string, with @Keep guarding it against code shrinking.
 */
package com.bralefen.bean

import android.os.Parcelable

import androidx.annotation.Keep

import com.lidroid.xutils.BaseBean

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class TjDot(val content: String) : BaseBean(), Parcelable
