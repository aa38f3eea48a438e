/*
 * Parcelable base for one search hit. Because isTopAnchor is fixed at construction, changing the
 * mark means building a new instance.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class SealedAnchorSearch(
    val avatar: String,
    val name: String,
    val isTopAnchor: Boolean,
    val id: String
) : Parcelable
