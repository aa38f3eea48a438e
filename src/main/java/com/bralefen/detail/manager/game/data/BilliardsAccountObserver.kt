/*
 * Event-bus subscriber that maps each UserBean event to a boolean passed to the listener.
 */
package com.bralefen.detail.manager.game.data

import com.bralefen.user.bean.UserBean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订阅账号事件：type 为 2 时回调 true，type 为 1 或 15 时回调 false，其它事件忽略。
 */
internal class BilliardsAccountObserver(
    private val changeListener: (Boolean) -> Unit
) {
    /**
     * Delivered on the main thread, so the listener runs there whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccount(bean: UserBean) {
        when (bean.type) {
            2 -> changeListener.invoke(true)
            1,
            15 -> changeListener.invoke(false)
            else -> {
            }
        }
    }
}
