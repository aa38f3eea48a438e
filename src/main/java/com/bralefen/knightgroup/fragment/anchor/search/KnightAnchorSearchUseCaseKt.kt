package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.bean.AuchorBean

fun AuchorBean.toAnchorSearch(): AnchorSearch {
    // followed is always false here; this mapping never carries follow state from the bean.
    return AnchorSearch(avatar, verifiedName, followed = false, uid)
}
