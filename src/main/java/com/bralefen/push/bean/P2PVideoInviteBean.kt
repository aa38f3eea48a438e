package com.bralefen.push.bean

/**
 * A 1v1 video invite pushed to the anchor; [inviteid] names the call.
 */
class P2PVideoInviteBean {
    var inviteid: String? = null
}
