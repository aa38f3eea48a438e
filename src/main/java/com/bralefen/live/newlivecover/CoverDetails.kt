package com.bralefen.live.newlivecover

/** The covers as the cover grid's items, in the same order, none checked. */
fun List<CoverDetail>.toCoverItems(): List<CoverItem> = map { CoverPicture(it) }
