package com.bralefen.detail.watch.live.event

/**
 * 登录事件
 */
sealed class LoginEvent {
    /**
     * 登录成功
     */
    object LoginSuccessEvent : LoginEvent()
}
