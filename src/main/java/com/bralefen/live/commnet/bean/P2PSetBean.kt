package com.bralefen.live.commnet.bean

/**
 * The answer of p2p/GET_SETTING: the anchor's 1v1 settings. No caller reads a field of it yet, so it
 * holds none.
 */
class P2PSetBean
