package com.bralefen.p2pvideo.push.bean

/**
 * The push that tells the anchor a user withdrew the invite [inviteid].
 */
class P2PVideoUserCancelBean {
    var inviteid: String? = null
}
