package com.bralefen.detail.watch.live.biz.upvote.bean

/**
 * A praise event carrying one flag, the argument that setPraiseVisible takes.
 */
data class LivePraiseShowEvent(val show: Boolean) : LivePraiseEvent()
