package com.bralefen.sharelink.bean

/**
 * Carries no data; posting the type itself is the whole signal.
 */
class SharelinkColseLinkBean
