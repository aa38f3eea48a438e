/*
 * Turns a stream of change events into periodic callbacks. EventBus handlers for selected push
 * types and for draft, unread-count, user and chat-delete events only bump an atomic modifyCount.
 * A loop launched by startWatch wakes every timeDelay milliseconds and, if the count is positive,
 * calls each registered callback once. MessageBean events are not counted but forwarded to
 * messageFlow. The handlers only receive events after startWatch registers this object with the
 * bus, and stopWatch cancels the loop and unregisters.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.main.message.chatlist.ChatContentDeleteBean
import com.bralefen.main.message.chatlist.DraftBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.user.bean.UserBean
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object ImMsgChangeWatcher {
    /**
     * Each add or remove swaps in a new list, so notifyCallbacks iterates a fixed snapshot even if
     * a callback adds or removes itself meanwhile.
     */
    private var callbacks = emptyList<OnMsgChangeCallBack>()
    /**
     * No replay. When the 10000-slot buffer is full, the oldest undelivered message is dropped
     * instead of suspending the emitter.
     */
    val messageFlow = MutableSharedFlow<MessageBean>(
        extraBufferCapacity = 10000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Counts changes since the last callback round. It is written from the main-thread handlers
     * and read and reset in the watch coroutine.
     */
    private var modifyCount = AtomicLong(0)

    //定时检查modifyCount并回调会话改动
    private var watchJob: Job? = null

    private fun logWatchError(e: Throwable?) {
        val msg = e?.message
        // debug message only, not logged
        "startWatch() called msg :$msg,handler:$e"
    }

    fun stopWatch() {
        // Only an active job is cancelled. watchJob keeps pointing at the old job afterwards.
        val job = watchJob?.takeIf { it.isActive }
        job?.cancel(CancellationException("start new"))
        EventBusManager.getInstance().getBus().unregister(this)
    }

    fun notifyCallbacks() {
        callbacks.forEach { it.onMsgChanged() }
    }

    fun increaseModifyCount() {
        modifyCount.addAndGet(1)
    }

    fun addCallback(callBack: OnMsgChangeCallBack) {
        callbacks = callbacks + callBack
    }

    fun removeCallback(callBack: OnMsgChangeCallBack) {
        callbacks = callbacks - callBack
    }

    fun startWatch(scope: CoroutineScope, timeDelay: Long = 1000) {
        // debug message only, not logged
        "startWatch() called with: scope = $scope, timeDelay = $timeDelay"
        // Cancels any previous loop and unregisters first, so only one loop runs and the object is
        // not registered with the bus twice.
        stopWatch()
        EventBusManager.getInstance().getBus().register(this)
        val job = scope.launch {
            while (true) {
                // delay is where cancellation from stopWatch takes effect and ends the loop.
                delay(timeDelay)
                // debug message only, not logged
                "modifyCount:${modifyCount.get()}"
                if (modifyCount.get() > 0) {
                    // Takes the snapshot before running the callbacks so the reset below can tell
                    // whether new changes arrived during them.
                    val curCount = modifyCount.get()
                    notifyCallbacks()
                    // Resets only if nothing arrived while callbacks ran. For example, if the
                    // count is 3 and one event makes it 4 during the callbacks, compareAndSet(3,
                    // 0) fails and the next tick notifies again.
                    modifyCount.compareAndSet(curCount, 0)
                }
            }
        }
        // Receives null after normal completion, or the cancellation or failure cause.
        job.invokeOnCompletion {
            logWatchError(it)
        }
        watchJob = job
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushMessage: BasePushMessage) {
        val mType = pushMessage.mType
        when (mType) {
            // Only these push types mark the sessions as changed. Any other mType is ignored.
            1, 39, 44, 52, 60, 118, 233, 252, 70, 71,
            in 22..28,
            -> {
                increaseModifyCount()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mb: MessageBean?) {
        logMessage(
            "ImMsgChangeWatcher",
            "onEventMainThread() called with MessageBean,messageId:${mb?.id},uid:${mb?.uid}"
        )
        // A null event is ignored and nothing is emitted.
        if (mb != null) {
            val emit = messageFlow.tryEmit(mb)
            if (!emit) {
                logMessage(
                    "ImMsgChangeWatcher",
                    "emit mb failed,messageId:${mb.id},uid:${mb.uid}"
                )
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: DraftBean?) {
        increaseModifyCount()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: MessageUnReadNumBean?) {
        increaseModifyCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean?) {
        increaseModifyCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ChatContentDeleteBean?) {
        increaseModifyCount()
    }
}
