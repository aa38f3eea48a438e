package com.bralefen.live.commnet.bean

/**
 * The answer of p2p/USER_RECONFIRM: a user's confirmation of a call. No caller reads a field of it yet, so it
 * holds none.
 */
class ReConfirm
