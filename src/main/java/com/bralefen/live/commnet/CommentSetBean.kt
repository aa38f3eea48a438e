package com.bralefen.live.commnet

/** The answer of CommentSet/getFuncUrl: whether the room's chat-limit function is on. */
class CommentSetBean {
    var play: Boolean = false
}
