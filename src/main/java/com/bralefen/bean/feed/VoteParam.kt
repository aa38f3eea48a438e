package com.bralefen.bean.feed

/** A vote to send: the vote's id and the chosen options. */
data class VoteParam(val voteid: String, val options: String)
