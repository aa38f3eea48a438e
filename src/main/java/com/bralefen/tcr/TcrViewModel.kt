/*
 * Drives one remote-rendering session from setup to release and reports what happens to it through
 * flows. startTcr runs the sequence: it waits for the initialize arguments, initializes the SDK
 * and creates a session in requestSession, then waits for a server session string before calling
 * start and starting a TcrMockAgent. Both waits use AwaitAbleCont values, so the constructor
 * argument or setInitializeArgs, and setServerSession, must supply them before startTcr can get
 * past each wait. Session callbacks go through sessionObserver, which turns them into TcrEvent
 * values on eventFlow and stats into statsFlow, and sendMsg opens per-port data channels on demand
 * and reports their traffic the same way. release closes the channels, then the session and job
 * held by closer.
 */
package com.bralefen.tcr

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.LogManagerLite
import com.bralefen.detail.commentgame.CommentGameJSArgs
import com.bralefen.kotlin.coroutine.AwaitAbleCont
import com.bralefen.utils.LivingLog
import com.bralefen.utils.LogUtils
import com.tencent.tcr.sdk.api.AsyncCallback
import com.tencent.tcr.sdk.api.CustomDataChannel
import com.tencent.tcr.sdk.api.TcrSdk
import com.tencent.tcr.sdk.api.TcrSession
import com.tencent.tcr.sdk.api.TcrSessionConfig
import com.tencent.tcr.sdk.api.data.StatsInfo
import com.tencent.tcr.sdk.api.data.VideoStreamConfig
import java.io.Closeable
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A null initializeArgs leaves initializeArgsCont unset, so startTcr waits until setInitializeArgs
 * is called.
 */
class TcrViewModel(initializeArgs: TcrInitializeArgs?,app: Application) :
    AndroidViewModel(app) {

    private val logger by lazy {
        LogManagerLite.getInstance()
    }

    /**
     * The logger is attached the first time the SDK instance is read, which happens in
     * requestSession.
     */
    private val tcrSdk by lazy {
        TcrSdk.getInstance().apply {
            setLogger(HTcrLogger)
        }
    }

    /**
     * Holds the session and the start job so that release can tear both down, and the closed flag
     * makes repeated close calls do nothing.
     */
    class CloseAbleTcr : Closeable {
        private var session: TcrSession? = null
        private var job: Job? = null

        private var closed: Boolean = false
        override fun close() {
            if (closed) {
                return
            }
            closed = true
            // The session is released before the job is cancelled; if setSession has not been
            // reached yet, only the job is cancelled.
            session?.release()
            job?.cancel()
        }

        fun setSession(session: TcrSession?) {
            this.session = session
        }

        fun setJob(job: Job?) {
            this.job = job
            // Clearing closed lets a new startTcr run register its job and be closed again after
            // an earlier close.
            closed = false
        }

    }

    /**
     * Each channel event carries the port it came from, so a listener can tell channels apart.
     */
    sealed class TcrChannelEvent {
        data class ErrorEvent(
            val port: Int,
            val code: Int,
            val msg: String?
        )
            : TcrChannelEvent()

        data class MessageEvent(
            val port: Int,
            val data: ByteBuffer?
        )
            : TcrChannelEvent()

        data class OnSendResult(
            val success: Boolean,
            val port: Int
        )
            : TcrChannelEvent()
    }

    /**
     * Everything emitted on eventFlow; the reconnection flags are read from the initialize
     * arguments.
     */
    sealed class TcrEvent {
        class OnTcrInit(
            val callback: String,
            val clientSession: String,
            val reconnection: Boolean
        )
            : TcrEvent()

        class OnTcrRender(
            val tcrSession: TcrSession,
            val reconnection: Boolean
        )
            : TcrEvent()

        class OnTcrSessionReady(
            val tcrSession: TcrSession
        )
            : TcrEvent()

        class OnChannelEvent(
            val callback: String?,
            val channelEvent: TcrChannelEvent
        )
            : TcrEvent()

        class TcrSessionEvent(
            val event: TcrSession.Event,
            val eventData: Any?
        )
            : TcrEvent()

        class TcrConnectFailed(
            val eventData: Any?
        )
            : TcrEvent()
    }

    /**
     * 初始化参数
     */
    private val initializeArgsCont = AwaitAbleCont<TcrInitializeArgs>()

    /**
     * Holds at most one channel per port and is only accessed under its own lock, because sendMsg
     * works on IO threads while SDK callbacks arrive on other threads.
     */
    private val channels = mutableMapOf<Int,CustomDataChannel>()

    /**
     * 服务器session
     */
    private val serverSessionCont = AwaitAbleCont<String>()

    /**
     * 事件中复回调
     */
    private var callback: String? = null

    /**
     * With 1000 extra buffer slots, emit returns without waiting for slow collectors until 1000
     * events are queued. Beyond that it suspends only the coroutine launched by emitEvent. With no
     * subscriber at all, an emitted event is not kept.
     */
    val eventFlow = MutableSharedFlow<TcrEvent>(
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private var session: TcrSession? = null

    private var closer = CloseAbleTcr()

    private var mockAgent: TcrMockAgent? = null

    /**
     * Every callback first goes through handleSessionEvent for stats and logging, and then the
     * when below picks which TcrEvent, if any, to emit.
     */
    private val sessionObserver = TcrSession.Observer { event, eventData ->
        handleSessionEvent(event, eventData)

        when (event) {
            TcrSession.Event.STATE_INITED -> {
                // For STATE_INITED the payload is taken as the client session string.
                onInitializeSuccess(eventData as String)
            }

            TcrSession.Event.STATE_CONNECTED -> {
                val event = TcrEvent.OnTcrRender(
                    tcrSession = session!!,
                    isReconnectionEnabled()
                )
                emitEvent(event)
            }

            TcrSession.Event.STATE_CLOSED -> {
                logger.i(TAG,"state_closed:$eventData")
                // A payload of "RECONNECT_FAILED" emits TcrConnectFailed; any other close reason
                // is only logged.
                if (isReconnectFailed(eventData)) {
                    val event = TcrEvent.TcrConnectFailed(eventData)
                    emitEvent(event)
                }
            }

            else -> {
                val tcrSessionEvent = TcrEvent.TcrSessionEvent(
                    event = event!!,
                    eventData = eventData
                )
                emitEvent(tcrSessionEvent)
            }
        }
    }

    /**
     * Holds only the latest stats value, and assigning a value equal to the current one does not
     * notify collectors.
     */
    val statsFlow = MutableStateFlow<StatsInfo?>(null)

    init {
        initializeArgs?.let {
            initializeArgsCont.set(it)
        }

        viewModelScope.launch  {
            statsFlow.collect {
                LivingLog.debug("TcrViewModel", "event:CLIENT_STATS,eventData:${it?.let { info -> formatStats(info) }}")
                // Because the StateFlow is conflated, stats arriving during this 60 second pause
                // overwrite each other, so at most one line a minute is logged, showing the latest
                // value.
                delay(60.seconds)
            }
        }
    }

    /**
     * 开始
     */
    fun startTcr()= viewModelScope.launch(Dispatchers.Default) {
        // Storing this coroutine's job lets release cancel startTcr even while it is suspended in
        // one of the waits below.
        closer.setJob(coroutineContext[Job])
        try {
            logger.i(TAG, "startTcr")
            val initializeArgs = initializeArgsCont.await()
            logger.i(TAG, "await config:${initializeArgs}")

            // The initialize resolution is replaced with 720 by 1080 whatever the caller supplied,
            // before the session is configured.
            val config = initializeArgs
                .copy(initialize = initializeArgs.initialize.copy(
                    resolution = CommentGameJSArgs.InitializeResolution(
                        width = 720,
                        height = 1080
                    )
                ))


            // 初始化sdk, 获取clientSession
            val session = requestSession(
                config
            )
            logger.i(TAG, "session init success")
            // Session ready is emitted before the server session is awaited, so listeners get the
            // session before start is called.
            emitSessionReady(session)

            closer.setSession(session)

            // The second wait: start cannot proceed until setServerSession supplies the string.
            val serverSession = serverSessionCont.await()
            logger.i(TAG, "await serverSession:${serverSession}")

            val startResult = session.start(serverSession)
            logger.i(TAG, "session start result:${startResult}")

            // The mock agent exists only after a successful start; until then sendMockEvents and
            // pasteText do nothing.
            if (startResult) {
                mockAgent = TcrMockAgent(session, this).apply {
                    start()
                }
            } else {
                throw StartSessionException("session start failed")
            }
        } catch (ce: Exception) {
            // Every exception, including cancellation, is logged and never rethrown; failures other
            // than cancellation are also emitted as TcrConnectFailed. The coroutine then finishes
            // without a session start.
            if (ce is StartSessionException) {
                 logger.i(TAG, "init session failed:${ce.message}")
            } else if (ce is CancellationException) {
                LivingLog.debug(TAG, "job has Canceled")
            }

            val stackTrace = LogUtils.getStackTraceString(ce)

            logger.i(TAG,"handleStartException:${stackTrace}" )
            if (ce !is CancellationException) {
                emitEvent(TcrEvent.TcrConnectFailed(ce.message))
            }
        }
    }

    private suspend fun requestSession(initializeArgs: TcrInitializeArgs): TcrSession {
        // Bridges the SDK's async init into a suspend call. Init failure or a null session resumes
        // with StartSessionException, which startTcr catches, logs and emits as TcrConnectFailed.
        return suspendCancellableCoroutine {
            val application = getApplication<Application>()

            tcrSdk.init(application, null, object: AsyncCallback<Void?>{
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    it.resumeWithException(StartSessionException("$errorCode-$errorMessage"))
                }

                override fun onSuccess(result: Void?) {
                    LivingLog.info(TAG, "init SDK success")
                    // The observer makes every session callback go through sessionObserver; the
                    // connect timeout is 60_000 ms, that is 60 seconds.
                    val config = TcrSessionConfig.builder()
                        .observer(sessionObserver)
                        .connectTimeout(60_000L)
                        .idleThreshold(30)
                        .build()

                    val tcrSession = tcrSdk.createTcrSession(config)

                    if (tcrSession != null) {
                        // The session is configured and stored in the field before resuming, so
                        // sendMsg can use it as soon as startTcr continues.
                        this@TcrViewModel.configSession(tcrSession, initializeArgs.initialize)
                        session = tcrSession
                        it.resume(tcrSession)
                    } else {
                        it.resumeWithException(StartSessionException("session is null"))
                    }
                }

            })
        }
    }

    /**
     * Applies the requested desktop size and video profile. The profile callback only logs its
     * result, so a profile failure does not stop the start. Audio playback is switched off.
     */
    private fun configSession(tcrSession: TcrSession, args: CommentGameJSArgs.Initialize) {
        logger.i(TAG,"configSession args:${args}")

        tcrSession.setRemoteDesktopResolution(args.width, args.height)

        tcrSession.setRemoteVideoProfile(
            args.frameRate,
            args.minBitRate.toInt(),
            args.maxBitRate.toInt(),
            object: AsyncCallback<String>{
                override fun onSuccess(result: String?) {
                    logger.i(TAG,"config Session success")
                }

                override fun onFailure(code: Int, msg: String?) {
                    logger.i(TAG,"config Session failure")
                }

            }
        )
        // 设置回传声音
        tcrSession.setEnableAudioPlaying(false)
    }

    fun setServerSession(serverSession: String) {
        // Completes the second wait in startTcr and lets session start go ahead.
        serverSessionCont.set(serverSession)
    }

    /**
     * Returns the stored channel for the port at once, or creates one and suspends until
     * onConnected. Errors and messages of a new channel are tagged with the callback given at
     * creation, so later sends on the same port that pass another callback still get events with
     * the first one.
     */
    private suspend fun getOrCreateChannel(callback: String?, port: Int, session: TcrSession): CustomDataChannel {
        return suspendCancellableCoroutine {
            synchronized(channels) {
                var channel = channels[port]
                if (channel != null) {
                    it.resume(channel)
                } else {
                    channel = session.createCustomDataChannel(
                        port,
                        object : CustomDataChannel.Observer {
                            override fun onConnected(port: Int) {
                                // The active check stops a late onConnected from resuming a
                                // continuation already cancelled by the sendMsg timeout.
                                if (it.isActive) {
                                    it.resume(channel!!)
                                }
                            }

                            override fun onError(port: Int, code: Int, msg: String?) {
                                onChannelEvent(callback,TcrChannelEvent.ErrorEvent(port,code,msg))
                            }

                            override fun onMessage(port: Int, data: ByteBuffer?) {
                                onChannelEvent(callback,TcrChannelEvent.MessageEvent(port,data))
                            }
                        }
                    )
                    // The channel is stored before it connects, so a second request for the same
                    // port during connection gets it back immediately.
                    channels[port] = channel
                }
            }
        }
    }

    private fun closeAllChannels() {
        synchronized(channels) {
            channels.iterator().forEach {
                it.value.close()
            }
        }
    }

    /**
     * Channels are closed first, then the session is released and the start job cancelled.
     */
    fun release() {
        closeAllChannels()
        closer.close()
    }

    fun sendMockEvents(actions: List<TcrMockEvent>) {
        mockAgent?.onMockEvent(actions)
    }

    fun pasteText(editText: String) {
        mockAgent?.onMockEvent(listOf(TcrMockEvent.Paste(editText,true,0L)))
    }

    /**
     * Drops the message with a log line when no session exists yet. Otherwise it waits up to 30
     * seconds for the channel. On timeout it returns without emitting anything, and on success it
     * sends the UTF-8 bytes and emits OnSendResult with the channel's send result.
     */
    fun sendMsg(callback: String?, port: Int, msg: String) {
        val session = this.session
        if (session == null) {
            logger.i(TAG, "session is null can not send msg port:$port,msg:$msg")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val channel = withTimeoutOrNull(30_000) {
                getOrCreateChannel(callback, port, session)
            } ?: return@launch
            val bytes = msg.toByteArray()
            val buf = ByteBuffer.wrap(bytes)
            val send = channel.send(buf)
            onChannelEvent(callback, TcrChannelEvent.OnSendResult(send,port))
        }
    }

    private fun onChannelEvent(callback: String?, channelEvent: TcrChannelEvent) {
        val event = TcrEvent.OnChannelEvent(callback, channelEvent)
        emitEvent(event)
    }

    /**
     * Launching keeps SDK callback threads from suspending when the buffer is full.
     */
    private fun emitEvent(tcrEvent: TcrEvent) = viewModelScope.launch {
        eventFlow.emit(tcrEvent)
    }

    private fun emitSessionReady(tcrSession: TcrSession) = emitEvent(TcrEvent.OnTcrSessionReady(tcrSession))

    fun setInitializeArgs(initializeArgs: TcrInitializeArgs) {
        logger.i(TAG, "setInitializeArgs")
        initializeArgsCont.set(initializeArgs)
    }

    /**
     * Returns false while no initialize arguments are set.
     */
    private fun isReconnectionEnabled(): Boolean {
        return initializeArgsCont.get()?.initialize?.reconnection ?: false
    }

    /**
     * For example, "RECONNECT_FAILED" gives true, and null or a non-string payload gives false.
     */
    fun isReconnectFailed(eventData: Any?): Boolean {
        val message: String? = eventData as? String
        return message == "RECONNECT_FAILED"
    }

    fun isInitialized(): Boolean {
        // True once arguments came from the constructor or setInitializeArgs.
        return initializeArgsCont.isSet()
    }

    /**
     * The non-null assertion holds on the startTcr path, because the session is only created after
     * the arguments were awaited. The event carries the arguments' callback, not the client
     * session stored in the field.
     */
    private fun onInitializeSuccess(clientSession: String) = viewModelScope.launch {
        callback = clientSession
        val args = initializeArgsCont.get()!!
        val event = TcrEvent.OnTcrInit(
            args.callback,
            clientSession,
            args.initialize.reconnection
        )
        eventFlow.emit(event)
    }

    class StartSessionException(msg: String): Exception(msg)

    companion object {
        private const val TAG = "TcrViewModel"
    }

    /**
     * A CLIENT_STATS payload that is not StatsInfo sets statsFlow to null. REMOTE_DESKTOP_INFO is
     * ignored, and the else branch also logs events that the observer handles afterwards, such as
     * STATE_INITED.
     */
    private fun handleSessionEvent(event: TcrSession.Event?, eventData: Any?) {
        when (event) {
            TcrSession.Event.CLIENT_STATS -> {
                statsFlow.value = eventData as? StatsInfo
            }
            TcrSession.Event.REMOTE_DESKTOP_INFO -> {

            }
            TcrSession.Event.VIDEO_STREAM_CONFIG_CHANGED -> {
                val config = eventData as VideoStreamConfig
                logger.i(TAG,"videoStreamConfigChanged,w:${config.width},h:${config.height}")
            }
            TcrSession.Event.GAME_START_COMPLETE -> {
                logger.i(TAG,"gameStartComplete:$eventData")
            }
            else -> {
                LivingLog.debug(TAG, "event:${event},eventData:${eventData}")
            }
        }
    }
}
