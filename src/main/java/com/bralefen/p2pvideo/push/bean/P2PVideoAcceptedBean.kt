package com.bralefen.p2pvideo.push.bean

import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean
import com.bralefen.push.bean.BasePushMessage

/**
 * The anchor accepted the 1v1 invite: the invite, the version of its state and the anchor's
 * stream name. Made from a push, or from the sync pull's state.
 */
class P2PVideoAcceptedBean() : BasePushMessage() {
    @JvmField
    var inviteid: String? = null

    @JvmField
    var version: Int = 0

    @JvmField
    var author_sn: String? = null

    constructor(chat: P2PVideoSyncPullBean.Chat1v1, inviteid: String?) : this() {
        this.inviteid = inviteid
        this.version = chat.version ?: 0
        this.author_sn = chat.author_sn
        this.mType = 187
    }
}
