package com.bralefen.live.commnet.bean

/**
 * The answer of p2p/P2P_INVITE: the call that an invite opened. No caller reads a field of it yet, so it
 * holds none.
 */
class InviteResponse
