package com.bralefen.live.commnet.bean

/**
 * The answer of p2p/P2P_INVITE: the call that an invite opened, by the id that the call-out
 * (P2PVideoCallOutActivity) follows and cancels.
 */
class InviteResponse {
    @JvmField
    var inviteid: String? = null
}
