/*
 * Opens an H5 page for an optional anchor with the current user's uid and sharing off, falling
 * back to the default fans-group URL.
 */
package com.bralefen.fansgroup.target

import com.bralefen.h5.H5UrlConstants
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner

fun openH5Page(anchorId: String?, url: String?) {
    H5Inner.create(url ?: H5UrlConstants.FANS_GROUP_DEFAULT_URL).apply {
        setAnchorId(anchorId)
        setUid(UserUtilsLite.getUid())
        setType(1)
        setShareEnabled(false)
        setBackgroundColor("#1a1a1a")
        start()
    }
}
