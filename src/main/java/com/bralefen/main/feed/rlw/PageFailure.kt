package com.bralefen.main.feed.rlw

import com.bralefen.kotlin.Failure

/** A page that failed to load: which kind of page ([type]) and why. */
data class PageFailure(
    val type: PageListType,
    val failure: Failure
)
