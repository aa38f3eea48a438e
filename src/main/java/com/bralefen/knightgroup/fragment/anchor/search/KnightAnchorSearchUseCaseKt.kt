package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.bean.AuchorBean

fun AuchorBean.toAnchorSearch(): AnchorSearch {
    // isTopAnchor is always false here; a search hit is never marked as a top anchor.
    return AnchorSearch(avatar, verifiedName, isTopAnchor = false, uid)
}
