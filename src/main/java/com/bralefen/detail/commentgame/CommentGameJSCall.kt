/*
 * Pairs a method name and callback with its parsed arguments, all nullable.
 */
package com.bralefen.detail.commentgame

class CommentGameJSCall(
    val method: String?, val callback: String?,
    val args: CommentGameJSArgs?
)
