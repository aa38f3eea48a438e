package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 发送edit输入框中，右边刷新按钮的更新事件
 */
object EditInputRefreshStatusEvent: LiveEditInputEvent()
