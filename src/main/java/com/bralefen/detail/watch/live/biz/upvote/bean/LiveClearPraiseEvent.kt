/*
 * A praise event with no data; every dispatch shares this one instance.
 */
package com.bralefen.detail.watch.live.biz.upvote.bean

object LiveClearPraiseEvent : LivePraiseEvent()
