package com.bralefen.detail.watch.live.biz.editinput.event

import com.bralefen.views.emojiedit.hotword.Hotword

/**
 * 编辑框中的事件: 刷新热词数据
 */
data class LiveRefreshHotWordsEvent(
    val hotWords: List<Hotword>?
): LiveEditInputEvent()
