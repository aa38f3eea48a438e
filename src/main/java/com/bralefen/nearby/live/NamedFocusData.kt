package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData

/** A page of feeds with the name of the section it belongs to (the "name" of the answer). */
data class NamedFocusData(
    val name: String?,
    val data: FocusData,
)
