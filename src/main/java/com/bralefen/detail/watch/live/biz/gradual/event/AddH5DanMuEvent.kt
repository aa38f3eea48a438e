/*
 * Gradual event carrying an optional BaseChatText for an H5DanMu addition.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

import com.bralefen.bean.chat.BaseChatText

data class AddH5DanMuEvent(val chatText: BaseChatText?):LiveGradualEvent()
