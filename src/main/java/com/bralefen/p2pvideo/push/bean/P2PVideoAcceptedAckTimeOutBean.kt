package com.bralefen.p2pvideo.push.bean

import com.bralefen.push.bean.BasePushMessage

/** The push that the anchor's acceptance went unconfirmed: the version and the anchor's message. */
class P2PVideoAcceptedAckTimeOutBean : BasePushMessage() {
    @JvmField
    var version: Int = 0

    @JvmField
    var author_msg: String? = null
}
