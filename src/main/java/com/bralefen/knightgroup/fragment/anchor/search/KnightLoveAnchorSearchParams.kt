/*
 * Holds the search keyword as request parameters and copies it into the inherited map under
 * "keyword" at construction.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.ParamsAny

data class KnightLoveAnchorSearchParams(
    val keyword: String,
) : ParamsAny() {
    init {
        getParams()["keyword"] = keyword
    }
}
