/*
 * Request parameters that send the given card position under "position".
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Params

class CardParams(position: String) : Params() {
    init {
        getParams()["position"] = position
    }
}
