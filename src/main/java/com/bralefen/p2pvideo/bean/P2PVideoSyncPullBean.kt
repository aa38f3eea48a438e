package com.bralefen.p2pvideo.bean

/**
 * The answer of the 1v1 invite's sync pull: the invite's state ([Chat1v1.status]: 2 accepted,
 * 3 refused, 7 timed out) with the version that orders the changes.
 */
class P2PVideoSyncPullBean {
    var msg: Msg? = null

    class Msg {
        var chat_1v1: Chat1v1? = null
    }

    class Chat1v1 {
        var status: Int = 0
        var version: Int? = 0
        var author_sn: String? = null
    }
}
