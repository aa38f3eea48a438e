package com.bralefen.p2pvideo.push.bean

import com.bralefen.push.bean.BasePushMessage

/** The push about a 1v1 invite: Refused, with the version of the invite's state. */
class P2PVideoRefusedBean : BasePushMessage() {
    @JvmField
    var version: Int = 0
}
