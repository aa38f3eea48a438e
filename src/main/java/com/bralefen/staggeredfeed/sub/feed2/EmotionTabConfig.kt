/*
 * Parcelable description of one tab: two names, banner key, type, selected and unselected icons,
 * and a useStaggered flag.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class EmotionTabConfig(
    val rankName: String,
    val name: String,
    val bannerKey: String,
    val type: String,
    val useStaggered: Boolean,
    val iconSelected: String,
    val iconUnselected: String
) : Parcelable
