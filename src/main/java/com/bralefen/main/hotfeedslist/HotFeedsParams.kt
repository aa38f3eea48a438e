package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Params

/**
 * Request parameters of the hot feeds list: the page's tag, when the page was opened with one.
 */
class HotFeedsParams(tag: String?) : Params() {
    init {
        if (!tag.isNullOrEmpty()) {
            getParams()["tag"] = tag
        }
    }
}
