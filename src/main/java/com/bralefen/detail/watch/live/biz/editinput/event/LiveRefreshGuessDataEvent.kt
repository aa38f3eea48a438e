package com.bralefen.detail.watch.live.biz.editinput.event

import com.bralefen.views.emojiedit.hotword.RiddleInfo

/**
 * 编辑框中的事件：刷新猜谜数据
 */
data class LiveRefreshGuessDataEvent(
    val riddle: RiddleInfo?
): LiveEditInputEvent()
