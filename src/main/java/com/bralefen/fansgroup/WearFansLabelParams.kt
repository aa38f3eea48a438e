package com.bralefen.fansgroup

import com.bralefen.kotlin.ParamsAny

/**
 * The super-fans logo to wear or take off: the anchor's id and the club's id.
 */
class WearFansLabelParams(val anchorId: String, val clubId: String) : ParamsAny() {
    init {
        params["authorId"] = anchorId
        params["clubId"] = clubId
    }
}
