/*
 * Turns SDK audio callbacks (raw vendor spectra, PCM chunks and mute changes) into per-uid
 * spectrum frames for subscribers. Callback methods take stateLock and queue at most one pending
 * input per uid and component, then wake a worker on the analysis dispatcher. The worker drops
 * stale inputs, analyzes or merges bands, and hands frames to a single delivery coroutine on the
 * main dispatcher. configure, stop, close and release control the engine under configLock.
 * Staleness is tracked with counters: roomEpoch for the whole session, uidEpochs per removed uid
 * and mutedEpochs per muted player, each checked again at every hand-off.
 */
package com.bralefen.rtc.spectrum

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * Analyzers and components are only touched by the worker coroutine, apart from the final clear in
 * release after the worker has been joined.
 */
internal class RtcAudioSpectrumController(
    private val port: SpectrumSdkPort,
    private val runtime: SpectrumRuntime = SpectrumRuntime(),
) : RtcAudioSpectrumCapability {
    /**
     * epoch, userEpoch and playerEpoch snapshot roomEpoch, uidEpochs and mutedEpochs at capture
     * time. Component 0 carries direct spectra or PCM, 1 feeds the mic slot, 2 the player slot,
     * and 3 is a bandless marker queued on mute.
     */
    private data class Input(
        val uid: String,
        val epoch: Long,
        val userEpoch: Long,
        val playerEpoch: Long,
        val time: Double,
        val raw: FloatArray? = null,
        val vendor: SpectrumNormalizer.Vendor? = null,
        val component: Int = 0,
        val pcm: ByteArray? = null,
        val rate: Int = 0,
        val channels: Int = 0,
    )

    /**
     * playerEpoch is non-null only for merged mic/player results, so isEpochCurrent can skip the
     * mute check for the rest.
     */
    private data class Analysis(val bands: List<Double>, val playerEpoch: Long? = null)
    private data class Component(val bands: List<Double>, val time: Double)
    /**
     * Latest mic and player bands for one uid, valid only while its epoch and userEpoch match the
     * incoming input.
     */
    private data class Components(
        val epoch: Long,
        val userEpoch: Long,
        val playerEpoch: Long,
        var mic: Component? = null,
        var player: Component? = null,
    )

    /**
     * Keeps the playerEpoch of the analysis so delivery can drop the frame if the uid was muted
     * meanwhile.
     */
    private data class Output(val frame: SpectrumFrame, val playerEpoch: Long?)

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + runtime.mainDispatcher)
    private val roomEpoch = AtomicLong()
    /**
     * Bumped by every configure, stop, close and release, so an older configure call sees a newer
     * number and reports SUPERSEDED.
     */
    private val generation = AtomicLong()
    @Volatile
    private var request: SpectrumRequest? = null
    @Volatile
    private var accepting = false
    @Volatile
    private var closed = false
    @Volatile
    private var interval = 0
    /**
     * Guarded by configLock and tells cleanup whether port.disable is needed.
     */
    private var engineEnabled = false
    /**
     * Guarded by stateLock; reset only by a successful configure.
     */
    private var failureReported = false
    /**
     * True while a delivery coroutine is pending, so publishFrame launches at most one at a time.
     */
    private var publishing = false
    private val lastTraceTimes = HashMap<String, Double>()
    /**
     * Insertion-ordered, so consumers are called in subscription order and the same lambda is held
     * once.
     */
    private val consumers = LinkedHashSet<(SpectrumFrame) -> Unit>()
    private val stateLock = Any()
    private val configLock = Any()
    private val uidEpochs = HashMap<String, Long>()
    private val mutedEpochs = HashMap<String, Long>()
    private val canProduce = HashMap<String, Boolean>()
    /**
     * Keyed "uid:component"; replacing an existing key keeps its original queue position, and only
     * the newest input per key survives.
     */
    private val pendingInputs = LinkedHashMap<String, Input>()
    /**
     * One frame per uid; a newer frame replaces one that has not been delivered yet.
     */
    private val pendingOutputs = LinkedHashMap<String, Output>()
    private val analyzers = HashMap<String, PcmSpectrumAnalyzer>()
    private val components = HashMap<String, Components>()
    /**
     * Uids removed since the worker last ran; the worker drops their analyzers and components.
     */
    private val uids = HashSet<String>()
    /**
     * Conflated, so many sends before the worker wakes collapse into one wake-up, and the inner
     * loop then drains everything queued.
     */
    private val wakeChannel = Channel<Unit>(Channel.CONFLATED)
    private val workerJob = scope.launch(runtime.analysisDispatcher) {
        var cleanupRoomEpoch = -1L
        for (wake in wakeChannel) {
            // Analyzers and components from an earlier room epoch are discarded before any new
            // input is analyzed.
            if (cleanupRoomEpoch != roomEpoch.get()) {
                analyzers.clear()
                components.clear()
                cleanupRoomEpoch = roomEpoch.get()
            }
            while (true) {
                val input = nextValidInput() ?: break
                runtime.beforeAnalyzeHook()
                processInput(input)
            }
        }
    }

    fun onNativeSpectrum(
        uid: String,
        raw: FloatArray?,
        vendor: SpectrumNormalizer.Vendor,
        component: Int,
        epoch: Long,
    ) {
        trace("native-$component") {
            "accepting=$accepting source=$vendor bands=${raw?.size} uidPresent=${uid.isNotEmpty()} epochMatch=${epoch == roomEpoch.get()}"
        }
        // The cheap checks run before taking the lock; queueInput repeats the accepting and epoch
        // check under the lock.
        if (!accepting || uid.isEmpty() || epoch != roomEpoch.get() || raw == null) return
        synchronized(stateLock) {
            // Player spectra are dropped while the uid cannot produce audio.
            if (component == 2 && canProduce[uid] == false) return
            // The array is copied so that later writes by the caller to raw do not change the
            // queued input.
            queueInput(
                Input(
                    uid,
                    epoch,
                    uidEpochs[uid] ?: 0,
                    mutedEpochs[uid] ?: 0,
                    runtime.nowSeconds(),
                    raw.copyOf(),
                    vendor,
                    component,
                ),
            )
        }
    }

    fun onPcm(uid: String, bytes: ByteArray?, rate: Int, channels: Int, epoch: Long) {
        trace("pcm") {
            "accepting=$accepting bytes=${bytes?.size} rate=$rate channels=$channels uidPresent=${uid.isNotEmpty()} epochMatch=${epoch == roomEpoch.get()}"
        }
        // Bytes must be whole frames of two bytes per channel; for example, 6 bytes with 2
        // channels are rejected because 6 % 4 is 2.
        if (!accepting || uid.isEmpty() || epoch != roomEpoch.get() || channels <= 0 || rate <= 0 ||
            (bytes == null) || (bytes.size % (2L * channels) != 0L)
        ) return
        synchronized(stateLock) {
            // PCM shares the uid:0 slot with component-0 native spectra, so a newer native input
            // there replaces any buffered bytes.
            val key = "$uid:0"
            // Unsent bytes are carried over only if the format and epoch are unchanged; otherwise
            // accumulation starts from empty.
            val previous = pendingInputs[key]
                ?.takeIf { it.epoch == epoch && it.rate == rate && it.channels == channels }
                ?.pcm
                ?: ByteArray(0)
            // Window of 4096 samples per channel: for stereo, 2 × 4096 × 2 = 16384 bytes, so 12000
            // pending plus 8000 new keeps the last 16384. If the window would exceed
            // Int.MAX_VALUE, the chunk is not queued.
            val maxBytes = channels * 4096L * 2L
            if (maxBytes <= Int.MAX_VALUE) {
                // Keep only the newest samples that fit into the analysis window.
                val buffer = previous + bytes
                val kept = buffer.copyOfRange(maxOf(0, buffer.size - maxBytes.toInt()), buffer.size)
                queueInput(
                    Input(
                        uid,
                        epoch,
                        uidEpochs[uid] ?: 0,
                        0,
                        runtime.nowSeconds(),
                        pcm = kept,
                        rate = rate,
                        channels = channels,
                    ),
                )
            }
        }
    }

    override suspend fun configure(newValue: SpectrumRequest): SpectrumApplyResult {
        trace("configure", true) {
            "enabled=${newValue.enabled} interval=${newValue.intervalMs} roomEpoch=${newValue.roomEpoch} closed=$closed"
        }
        // Taken before switching dispatcher, so a later configure or stop makes this call return
        // SUPERSEDED once it runs.
        val nextGeneration = generation.incrementAndGet()
        try {
            return withContext(runtime.mainDispatcher) {
                synchronized(configLock) {
                    if (closed) return@withContext result(SpectrumApplyState.CLOSED)
                    if (nextGeneration != generation.get()) {
                        return@withContext result(SpectrumApplyState.SUPERSEDED)
                    }
                    // Enabled requires a positive interval and disabled requires exactly 0; for
                    // example, enabled with intervalMs 0 fails with INVALID_ARGUMENT.
                    if ((newValue.enabled && newValue.intervalMs <= 0) ||
                        (!newValue.enabled && newValue.intervalMs != 0)
                    ) {
                        return@withContext result(SpectrumApplyState.FAILED, SpectrumFailureStage.INVALID_ARGUMENT)
                    }
                    // Read before request is overwritten so the old room can be compared with the
                    // new one.
                    val oldRoom = request?.roomEpoch
                    request = newValue
                    if (!newValue.enabled) {
                        invalidate()
                        cleanup()?.let {
                            return@withContext result(SpectrumApplyState.FAILED, it.stage, it.code)
                        }
                        return@withContext result(SpectrumApplyState.APPLIED)
                    }
                    // When the engine already runs with the same interval and room, it is not
                    // reset or re-enabled; only the player supplement is applied again.
                    val sameConfiguration = accepting &&
                        interval == newValue.intervalMs &&
                        oldRoom == newValue.roomEpoch
                    if (!sameConfiguration) {
                        invalidate()
                        cleanup()?.let {
                            return@withContext result(SpectrumApplyState.FAILED, it.stage, it.code)
                        }
                    }
                    // request stays stored, so retry() can apply it once the engine exists.
                    if (!port.available()) return@withContext result(SpectrumApplyState.WAITING_ENGINE)

                    val requestedEpoch = roomEpoch.get()
                    try {
                        if (!sameConfiguration) {
                            interval = newValue.intervalMs
                            accepting = true
                            engineEnabled = true
                            port.enable(interval, requestedEpoch)
                        }
                        // Each port call may run while stop, invalidate or another configure
                        // changes the epochs; if so, the engine is disabled again instead of
                        // reporting success.
                        if (requestedEpoch != roomEpoch.get() || nextGeneration != generation.get()) {
                            cleanup()
                            return@withContext result(SpectrumApplyState.SUPERSEDED)
                        }
                        val playerAttached = port.supplementPlayer(interval, requestedEpoch)
                        if (requestedEpoch != roomEpoch.get() || nextGeneration != generation.get()) {
                            cleanup()
                            return@withContext result(SpectrumApplyState.SUPERSEDED)
                        }
                        // Lets the next failure be logged after this success.
                        failureReported = false
                        return@withContext result(
                            if (playerAttached) SpectrumApplyState.APPLIED else SpectrumApplyState.WAITING_PLAYER,
                        )
                    } catch (exception: CancellationException) {
                        throw exception
                    } catch (exception: Exception) {
                        invalidate()
                        cleanup()
                        // Non-SDK exceptions are reported as ENGINE_ENABLE with no code.
                        val failure = exception as? SpectrumSdkFailure
                        reportOnce("configure:${failure?.stage ?: exception::class.java.simpleName}:${failure?.code}")
                        return@withContext result(
                            SpectrumApplyState.FAILED,
                            failure?.stage ?: SpectrumFailureStage.ENGINE_ENABLE,
                            failure?.code,
                        )
                    }
                }
            }
        } catch (exception: CancellationException) {
            // Runs even though this coroutine was cancelled, tearing down only if no newer request
            // has arrived since.
            withContext(NonCancellable + runtime.mainDispatcher) {
                if (nextGeneration == generation.get()) {
                    request = null
                    invalidate()
                    cleanup()
                }
            }
            throw exception
        }
    }

    fun setCanProduce(uid: String, canProduce: Boolean) {
        synchronized(stateLock) {
            this.canProduce[uid] = canProduce
            // Re-enabling only clears the flag; muting bumps the player epoch, which makes queued
            // player inputs stale, and queues a marker so the worker drops the player part of the
            // merged bands.
            if (!canProduce) {
                mutedEpochs[uid] = (mutedEpochs[uid] ?: 0) + 1L
                queueInput(
                    Input(
                        uid,
                        roomEpoch.get(),
                        uidEpochs[uid] ?: 0,
                        mutedEpochs[uid] ?: 0,
                        runtime.nowSeconds(),
                        component = 3,
                    ),
                )
            }
        }
    }

    /**
     * Steps run in order: stop new work, disable the engine on main, close the channel so the
     * worker loop ends, join it, and only then clear the worker-owned maps.
     */
    suspend fun release() {
        closed = true
        request = null
        generation.incrementAndGet()
        invalidate()
        withContext(NonCancellable + runtime.mainDispatcher) {
            cleanup()
            consumers.clear()
        }
        wakeChannel.close()
        workerJob.join()
        job.cancel()
        analyzers.clear()
        components.clear()
    }

    /**
     * Cleanup and onClosed run synchronously under configLock, while the rest of the teardown is
     * left to release in a launched coroutine.
     */
    fun close(onClosed: () -> Unit = {}) {
        invalidate()
        try {
            synchronized(configLock) {
                closed = true
                request = null
                generation.incrementAndGet()
                cleanup()
                onClosed()
            }
        } finally {
            scope.launch { release() }
        }
    }

    fun removeUid(uid: String) {
        synchronized(stateLock) {
            // Bumping the uid epoch makes any in-flight input or undelivered frame for this uid
            // fail its currency check.
            uidEpochs[uid] = (uidEpochs[uid] ?: 0) + 1L
            pendingInputs.entries.removeAll { it.value.uid == uid }
            pendingOutputs.remove(uid)
            canProduce.remove(uid)
            mutedEpochs.remove(uid)
            uids.add(uid)
            wakeChannel.trySend(Unit)
        }
    }

    /**
     * accepting is cleared first so callbacks stop queuing. The room-epoch bump marks every queued
     * or in-flight input and output as stale, and the wake lets the worker clear its room state.
     */
    override fun invalidate() {
        accepting = false
        roomEpoch.incrementAndGet()
        synchronized(stateLock) {
            pendingInputs.clear()
            pendingOutputs.clear()
            canProduce.clear()
            mutedEpochs.clear()
            uidEpochs.clear()
            uids.clear()
        }
        wakeChannel.trySend(Unit)
    }

    /**
     * Re-applies the stored request, e.g. after WAITING_ENGINE, unless it is disabled or the
     * controller is closed.
     */
    fun retry() {
        scope.launch {
            val value = request
            if (value?.enabled == true && !closed) configure(value)
        }
    }

    fun stop() {
        request = null
        generation.incrementAndGet()
        invalidate()
        scope.launch {
            // Skips cleanup if a configure has re-enabled accepting before this coroutine ran.
            if (!accepting) {
                cleanup()
            }
        }
    }

    /**
     * After close, the consumer is not added, but the returned subscription can still be removed
     * without effect.
     */
    override fun subscribe(consumer: (SpectrumFrame) -> Unit): SpectrumSubscription {
        if (!closed) consumers.add(consumer)
        return SpectrumSubscription { consumers.remove(consumer) }
    }

    /**
     * desiredEnabled reflects the stored request, while active and monitorEpoch reflect the live
     * state when the result is built.
     */
    private fun result(
        state: SpectrumApplyState,
        stage: SpectrumFailureStage? = null,
        code: Int? = null,
    ): SpectrumApplyResult = SpectrumApplyResult(
        state,
        request?.enabled == true,
        accepting,
        roomEpoch.get(),
        stage,
        code,
    ).also {
        trace("result", true) {
            "state=$state desired=${it.desiredEnabled} active=$accepting monitorEpoch=${it.monitorEpoch} stage=$stage code=$code"
        }
    }

    /**
     * Reentrant from configure, which already holds configLock. The finally block resets engine
     * state even when disable throws, and the failure is returned rather than thrown.
     */
    private fun cleanup(): SpectrumSdkFailure? = synchronized(configLock) {
        var failure: SpectrumSdkFailure? = null
        try {
            if (engineEnabled) port.disable()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            failure = exception as? SpectrumSdkFailure ?: SpectrumSdkFailure(SpectrumFailureStage.ENGINE_DISABLE)
            reportOnce("cleanup:${failure.stage}:${failure.code}")
        } finally {
            engineEnabled = false
            accepting = false
            interval = 0
        }
        failure
    }

    private fun trace(event: String, force: Boolean = false, message: () -> String) {
        val now = runtime.nowSeconds()
        // Each event is written at most once every five seconds unless forced.
        val shouldWrite = synchronized(stateLock) {
            val last = lastTraceTimes[event]
            if (force || last == null || now - last >= 5.0) {
                lastTraceTimes[event] = now
                true
            } else {
                false
            }
        }
        // The message lambda is built only for lines that are actually written; owner identifies
        // the controller instance.
        if (shouldWrite) {
            runtime.logger(
                "trace=1 event=$event owner=${Integer.toHexString(System.identityHashCode(this))} ${message()}",
            )
        }
    }

    /**
     * Only the first failure is logged until a successful configure resets the flag.
     */
    private fun reportOnce(message: String) {
        synchronized(stateLock) {
            if (failureReported) return
            failureReported = true
        }
        runtime.logger(message)
    }

    /**
     * Logs a hex hash tag instead of the uid itself, along with the highest band value.
     */
    private fun trace(
        uid: String,
        component: Int,
        analysis: Analysis?,
        input: Input,
    ): String {
        val peak = analysis?.bands?.maxOrNull()
        return "valid=${analysis != null} current=${isInputCurrent(input)} component=$component uidTag=${Integer.toHexString(uid.hashCode())} peak=$peak"
    }

    private fun traceFrame(frame: SpectrumFrame): String {
        val peak = frame.bands.maxOrNull()
        return "consumers=${consumers.size} roomEpoch=${frame.roomEpoch} monitorEpoch=${frame.monitorEpoch} uidTag=${Integer.toHexString(frame.uid.hashCode())} peak=$peak"
    }

    /**
     * Null means the frame has no player part, so it is never rejected for a mute change.
     */
    private fun isEpochCurrent(uid: String, playerEpoch: Long?): Boolean =
        playerEpoch == null || playerEpoch == (mutedEpochs[uid] ?: 0)

    /**
     * The player-epoch check applies only to components 2 and 3; mic, direct and PCM inputs ignore
     * mutes.
     */
    private fun isInputCurrent(input: Input): Boolean =
        accepting && input.epoch == roomEpoch.get() && synchronized(stateLock) {
            input.userEpoch == (uidEpochs[input.uid] ?: 0) && (input.component !in 2..3 || input.playerEpoch == (mutedEpochs[input.uid] ?: 0))
        }

    /**
     * Callers hold stateLock.
     */
    private fun queueInput(input: Input) {
        if (accepting && input.epoch == roomEpoch.get()) {
            pendingInputs["${input.uid}:${input.component}"] = input
            wakeChannel.trySend(Unit)
        }
    }

    /**
     * Stale inputs are discarded one by one; null means the queue is empty and the worker sleeps
     * until the next wake.
     */
    private fun nextValidInput(): Input? {
        while (true) {
            val input = synchronized(stateLock) {
                // Drop analyzer and component state of removed uids.
                uids.forEach { uid -> analyzers.keys.removeAll { it.startsWith("$uid:") }; components.remove(uid) }
                uids.clear()
                val key = pendingInputs.keys.firstOrNull() ?: return null
                pendingInputs.remove(key)!!
            }
            if (isInputCurrent(input)) return input
        }
    }

    /**
     * An analysis failure is logged once and skipped, so the worker loop keeps running.
     */
    private suspend fun processInput(input: Input) {
        try {
            val analysis = analyze(input)
            runtime.afterFftHook()
            trace("analysis") {
                trace(input.uid, input.component, analysis, input)
            }
            if (analysis != null && isInputCurrent(input)) publishFrame(input, analysis)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            reportOnce("analysis:${exception::class.java.simpleName}")
        }
    }

    private fun analyze(input: Input): Analysis? {
        // The analyzer key includes both epochs, so a room change or uid removal starts a fresh
        // analyzer and older ones for the uid are dropped.
        val uidKey = "${input.uid}:${input.epoch}:${input.userEpoch}"
        input.pcm?.let { bytes ->
            analyzers.keys.removeAll { it.startsWith("${input.uid}:") && it != uidKey }
            val analyzer = analyzers.getOrPut(uidKey) { PcmSpectrumAnalyzer() }
            val bands = analyzer.analyzeBands(
                bytes,
                input.rate,
                input.channels,
                input.time,
                interval / 1000.0,
            )
            return bands?.let { Analysis(it) }
        }
        // With no raw bands, component 3 markers continue with bands null.
        val bands = input.raw?.let { SpectrumNormalizer.normalize(it, input.vendor!!) }
        if (input.component == 0) return bands?.let { Analysis(it) }

        // A 2 or 3 input muted again after capture is discarded here.
        val playbackEpoch = synchronized(stateLock) { mutedEpochs[input.uid] ?: 0 }
        if (input.component in 2..3 && input.playerEpoch != playbackEpoch) return null
        var component = components[input.uid]
            ?.takeIf { it.epoch == input.epoch && it.userEpoch == input.userEpoch }
            ?: Components(input.epoch, input.userEpoch, input.playerEpoch).also {
                components[input.uid] = it
            }
        // Example: entry holds playerEpoch 1, uid muted again so playbackEpoch is 2; the stored
        // player bands are cleared and a marker input then re-merges mic bands alone.
        val playerChanged = component.playerEpoch != playbackEpoch
        if (playerChanged) {
            component = component.copy(playerEpoch = playbackEpoch, player = null)
            components[input.uid] = component
        }
        // A marker that clears nothing produces no frame, including when the entry was just
        // created at the current player epoch.
        if (input.component == 3 && !playerChanged) return null
        if (input.component != 3 && bands != null) {
            when (input.component) {
                // Only a newer timestamp replaces a stored slot, so out-of-order inputs cannot
                // overwrite fresher bands.
                1 -> if (input.time > (component.mic?.time ?: 0.0)) component.mic = Component(bands, input.time)
                2 -> if (input.time > (component.player?.time ?: 0.0)) component.player = Component(bands, input.time)
            }
        } else if (input.component != 3) {
            return null
        }

        // A component only counts if it is at most 0.3 seconds older than the input.
        fun valid(value: Component?) = value
            ?.takeIf { (input.time - it.time) in 0.0..0.3 }
            ?.bands
        // Example: input at 10.0, mic at 9.8 counts, player at 9.6 is dropped; a slot newer than
        // the input also fails the range. A null merge result yields no frame.
        val merged = SpectrumNormalizer.mergeBands(valid(component.mic), valid(component.player))
        return merged?.let { Analysis(it, component.playerEpoch) }
    }

    /**
     * Frames carry the request's room epoch plus the capture epochs used to re-check them at
     * delivery.
     */
    private fun publishFrame(input: Input, analysis: Analysis) {
        val activeRequest = request ?: return
        val frame = SpectrumFrame(
            input.uid,
            Collections.unmodifiableList(analysis.bands.toList()),
            input.time,
            activeRequest.roomEpoch,
            input.epoch,
            input.userEpoch,
        )
        // Checked again under the lock because epochs may change while the frame is being built.
        synchronized(stateLock) {
            if (!isInputCurrent(input) || !isEpochCurrent(input.uid, analysis.playerEpoch)) return
            pendingOutputs[input.uid] = Output(frame, analysis.playerEpoch)
            if (publishing) return
            publishing = true
        }
        scope.launch {
            try {
                // Outputs queued while this hook runs are delivered by this launch.
                runtime.beforeDeliverHook()
                // publishing is cleared while draining, so a frame queued after this point
                // launches a new delivery.
                val output = synchronized(stateLock) {
                    val pending = pendingOutputs.values.toList()
                    pendingOutputs.clear()
                    publishing = false
                    pending
                }
                output.forEach { pending ->
                    val deliveredFrame = pending.frame
                    val deliveredPlayerEpoch = pending.playerEpoch
                    // Delivery runs later on the main dispatcher, so each frame is checked against
                    // the live epochs once more.
                    val current = accepting &&
                        deliveredFrame.monitorEpoch == roomEpoch.get() &&
                        synchronized(stateLock) {
                            deliveredFrame.uidEpoch == (uidEpochs[deliveredFrame.uid] ?: 0) &&
                                isEpochCurrent(deliveredFrame.uid, deliveredPlayerEpoch)
                        }
                    if (!current) return@forEach
                    trace("dispatch") { traceFrame(deliveredFrame) }
                    // A snapshot lets consumers unsubscribe during dispatch, and one failing
                    // consumer does not stop the others.
                    consumers.toList().forEach { consumer ->
                        try {
                            consumer(deliveredFrame)
                        } catch (exception: CancellationException) {
                            throw exception
                        } catch (exception: Exception) {
                            reportOnce("consumer:${exception::class.java.simpleName}")
                        }
                    }
                }
            } finally {
                // Also resets the flag if the hook or a consumer call throws or the coroutine is
                // cancelled, so later frames can launch a delivery again.
                synchronized(stateLock) { publishing = false }
            }
        }
    }
}
