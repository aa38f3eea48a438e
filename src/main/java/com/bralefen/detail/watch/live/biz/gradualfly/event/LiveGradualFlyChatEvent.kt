/*
 * Carries one chat message, possibly null, as a gradual-fly event.
 */
package com.bralefen.detail.watch.live.biz.gradualfly.event

import com.bralefen.bean.chat.ChatMsg

data class LiveGradualFlyChatEvent(val flyMsg: ChatMsg?) : LiveGradualFlyEvent()
