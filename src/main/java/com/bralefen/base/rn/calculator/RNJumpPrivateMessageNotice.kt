/*
 * Opens the private message page from RN, without reading args or using the promise.
 */
package com.bralefen.base.rn.calculator

import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.main.drawer.event.CloseDrawerScreenEvent
import com.bralefen.main.drawer.event.JumpPrivateMessageNoticeEvent
import com.bralefen.manager.EventBusManager

/**
 * RN跳转到私信页
 */
class RNJumpPrivateMessageNotice : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // The jump event is posted before the close-drawer event, so subscribers receive them in
        // that order.
        EventBusManager.getInstance().getEventBus().post(JumpPrivateMessageNoticeEvent())
        EventBusManager.getInstance().getEventBus().post(CloseDrawerScreenEvent())
    }
}
