package com.bralefen.detail.watch.live.biz.upvote.bean

/**
 * The sealed root of the praise events, so a when over its subclasses can be exhaustive without an
 * else.
 */
sealed class LivePraiseEvent
