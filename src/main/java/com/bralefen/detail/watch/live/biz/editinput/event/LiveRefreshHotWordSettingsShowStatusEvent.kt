package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中的事件: 通知 显示/隐藏 热词音乐
 */
object LiveRefreshHotWordSettingsShowStatusEvent: LiveEditInputEvent()
