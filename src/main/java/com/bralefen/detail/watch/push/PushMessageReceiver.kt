/*
 * Moves EventBus push messages into a coroutine SharedFlow. register subscribes this instance to
 * the shared bus. Each BasePushMessage posted to the bus then arrives on the main thread and is
 * emitted into messageFlow, which collectors get through getMessageFlow. unregister stops the
 * feed, and both calls check isRegistered first.
 */
package com.bralefen.detail.watch.push

import com.engine.logfile.logMessage
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.BasePushMessage
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PushMessageReceiver {

    /**
     * 比eventbus多了一个背压操作
     */
    private val messageFlow: MutableSharedFlow<BasePushMessage> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 10000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun getMessageFlow() = messageFlow

    fun register() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    fun unregister() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushMessage: BasePushMessage) {
        val result = messageFlow.tryEmit(pushMessage)
        if (!result) {
            logMessage(
                "PushMessageReceiver",
                "onEventMainThread emit failed"
            )
        }

    }

    companion object

}
