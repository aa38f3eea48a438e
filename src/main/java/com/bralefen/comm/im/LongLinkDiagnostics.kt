/*
 * Writes key=value trace lines about a persistent socket connection's lifecycle and sends each one
 * to Logger under the LLC_TRACE tag. Each instance numbers its connection attempts and keeps the
 * newest as currentAttempt, which holds its socket, input object, login sequence numbers and
 * connect/disconnect times. The event methods build their details and pass them through logEvent,
 * which adds the attempt fields, then writeTrace, which adds session, process, thread and clock
 * fields. startAttempt must run before the later callbacks, and some callbacks attach to the
 * attempt only when the socket or input is the same object. Every logging path checks
 * FeatureSwitch first and swallows Exception and LinkageError, while attempt state is updated even
 * when logging is off.
 */
package com.bralefen.comm.im

import android.content.Context
import android.os.Process
import android.os.SystemClock
import com.bralefen.comm.common.FeatureSwitch
import com.bralefen.utils.Utils
import java.net.Socket
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Bounded diagnostic logger for long-link lifecycle events. */
internal class LongLinkDiagnostics(context: Context?) {
    /**
     * Taken from the process-wide counter, so trace lines from several instances can be told
     * apart; the first instance gets 1.
     */
    private val instanceId = instanceCounter.incrementAndGet()
    /**
     * Counts attempts from 1 within this instance; traces print attempt=0 when no attempt applies.
     */
    private var attemptCounter = 0L
    @Volatile
    private var currentAttempt: Attempt? = null
    @Volatile
    private var trigger: Int = -1

    /**
     * Per-attempt record; the time fields come from elapsedRealtime, and 0 means the moment has
     * not happened yet.
     */
    class Attempt(
        val number: Long,
        val socket: Socket,
    ) {
        val createdAt = SystemClock.elapsedRealtime()
        @Volatile
        var connectedAt = 0L
        @Volatile
        var disconnectedAt = 0L
        /**
         * Compared by identity in findAttempt, attachInput's callers and onReadEnd's inputChanged
         * check.
         */
        @Volatile
        var input: Any? = null
        @Volatile
        var initSn = 0L
        @Volatile
        var loginSn = 0L
        /**
         * Lets onReadEnd log read_end at most once per attempt, even if several paths report the
         * end.
         */
        val endReported = AtomicBoolean(false)
    }

    /**
     * Logs instance_create with process, OS uid, package, version and the calling stack, so each
     * trace session shows where the instance came from.
     */
    init {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                val versionName = context?.packageManager
                    ?.getPackageInfo(context.packageName, 0)
                    ?.versionName
                logEvent(
                    "instance_create",
                    null,
                    "process=${sanitize(context?.let { Utils.getProcessName(it) })} osUid=${Process.myUid()} " +
                        "package=${sanitize(context?.packageName)} version=${sanitize(versionName)} " +
                        "caller=${captureCaller()}",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * The counter and currentAttempt change before the switch check, so numbering stays continuous
     * if logging is turned on later.
     */
    fun startAttempt(socket: Socket, quit: Boolean) {
        attemptCounter += 1
        val attempt = Attempt(attemptCounter, socket)
        currentAttempt = attempt
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent("connect_start", attempt, "quit=$quit")
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * Uses whatever attempt is current, without checking that the failure belongs to its socket.
     */
    fun onConnectFailed(error: Throwable) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    "connect_result",
                    currentAttempt,
                    "success=false error=${error.javaClass.simpleName}",
                )
            }
        } catch (failure: Exception) {
            // Diagnostics never disturb the connection.
        } catch (failure: LinkageError) {
        }
    }

    fun onConnectSucceeded(socket: Socket, input: Any?, quit: Boolean) {
        // A success for a socket other than the current attempt's is still logged, but with no
        // attempt data (attempt=0) and its input is not stored.
        val attempt = currentAttempt?.takeIf { it.socket === socket }
        attempt?.input = input
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    "connect_result",
                    attempt,
                    "success=true quit=$quit ${describeSocketState(socket)}",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * Does nothing when the socket differs from the current attempt's, including when it is null.
     */
    fun attachInput(socket: Socket?, input: Any?) {
        currentAttempt?.takeIf { it.socket === socket }?.input = input
    }

    fun onLoginSend(initial: Boolean, sn: Long, uid: String?, deviceId: String?, appId: Int) {
        val attempt = currentAttempt
        // Stored so that every later line for this attempt shows the initSn and loginSn values.
        if (initial) attempt?.initSn = sn else attempt?.loginSn = sn
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    if (initial) "init_login_send" else "login_send",
                    attempt,
                    "uid=${sanitize(uid)} appId=$appId ${describeDevice(deviceId)}",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * matched compares the two numbers; for sn=7 and expected=7 it prints matched=true, for sn=6
     * matched=false.
     */
    fun onLoginResponse(initial: Boolean, sn: Long, expected: Long, error: Int, msgId: Int) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    if (initial) "init_login_response" else "login_response",
                    currentAttempt,
                    "responseSn=$sn expectedSn=$expected matched=${sn == expected} error=$error msgId=$msgId",
                )
            }
        } catch (failure: Exception) {
            // Diagnostics never disturb the connection.
        } catch (failure: LinkageError) {
        }
    }

    fun onLoginSent(initial: Boolean, sn: Long, success: Boolean) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    if (initial) "init_login_sent" else "login_sent",
                    currentAttempt,
                    "requestSn=$sn success=$success",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    fun setTrigger(event: Int) {
        trigger = event
    }

    /**
     * inputChanged is true when the attempt's stored input is not the same object as the one
     * passed in, so the end can be tied to a replaced stream.
     */
    fun onReadEnd(attempt: Attempt?, reason: String, error: Throwable?, input: Any?) {
        try {
            // Each attempt reports its read end only once.
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled() &&
                (attempt?.endReported?.compareAndSet(false, true) != false)
            ) {
                // With a null attempt the check reads null != false, which is true, so every call
                // logs; with an attempt, only the first compareAndSet succeeds, so a second call
                // logs nothing.
                logEvent(
                    "read_end",
                    attempt,
                    "reason=$reason error=${error?.javaClass?.simpleName ?: "none"} " +
                        "inputChanged=${attempt != null && attempt.input !== input} " +
                        describeSocketState(attempt?.socket),
                )
            }
        } catch (failure: Exception) {
            // Diagnostics never disturb the connection.
        } catch (failure: LinkageError) {
        }
    }

    /**
     * A null input never matches, even if the attempt's input is also null.
     */
    fun findAttempt(input: Any?): Attempt? =
        currentAttempt?.takeIf { input != null && it.input === input }

    fun onRetryWait(waitMs: Long, limitWaitMs: Int, retryIndex: Int, count: Int) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    "retry_wait",
                    currentAttempt,
                    "waitMs=$waitMs limitWaitMs=$limitWaitMs retryIndex=$retryIndex " +
                        "minuteCount=$count trigger=$trigger",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * The attempt is attached only if its socket is the same object; the caller stack shows which
     * code path closed or touched the socket.
     */
    fun logSocketEvent(event: String, socket: Socket?, quit: Boolean, error: Throwable?) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                val attempt = currentAttempt?.takeIf { it.socket === socket }
                logEvent(
                    event,
                    attempt,
                    "quit=$quit error=${error?.javaClass?.simpleName ?: "none"} " +
                        "${describeSocketState(socket)} caller=${captureCaller()}",
                )
            }
        } catch (failure: Exception) {
            // Diagnostics never disturb the connection.
        } catch (failure: LinkageError) {
        }
    }

    /**
     * The timestamps are set before the switch check, so connectedMs stays correct for later
     * events even while logging is off.
     */
    fun onStateChanged(old: ConnectionState?, state: ConnectionState, quit: Boolean, retryIndex: Int) {
        val attempt = currentAttempt
        if (state == ConnectionState.Connected && attempt != null) {
            // Entering Connected starts the connected-time clock for the current attempt.
            attempt.connectedAt = SystemClock.elapsedRealtime()
        }
        if (old == ConnectionState.Connected && attempt != null) {
            // Leaving Connected freezes connectedMs at the length of the connection.
            attempt.disconnectedAt = SystemClock.elapsedRealtime()
        }
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    "state",
                    attempt,
                    "old=${old ?: "none"} new=$state trigger=$trigger " +
                        "quit=$quit retryIndex=$retryIndex",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    fun onThreadExit(thread: Thread, quit: Boolean, error: Throwable?) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    "thread_exit",
                    currentAttempt,
                    "thread=${describeThreadState(thread)} quit=$quit " +
                        "error=${error?.javaClass?.simpleName ?: "none"}",
                )
            }
        } catch (failure: Exception) {
            // Diagnostics never disturb the connection.
        } catch (failure: LinkageError) {
        }
    }

    fun onThreadHandoff(event: String, quit: Boolean, sender: Thread?, receiver: Thread?) {
        try {
            if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                logEvent(
                    event,
                    currentAttempt,
                    "quit=$quit sender=${describeThreadState(sender)} " +
                        "receiver=${describeThreadState(receiver)}",
                )
            }
        } catch (error: Exception) {
            // Diagnostics never disturb the connection.
        } catch (error: LinkageError) {
        }
    }

    /**
     * For connectedAt=1000, disconnectedAt=0 and now=4000, connectedMs is 3000; with
     * disconnectedAt=2500 it is 1500; with connectedAt=0 it is -1. ageMs is measured from the
     * attempt's creation.
     */
    private fun logEvent(event: String, attempt: Attempt?, details: String) {
        val now = SystemClock.elapsedRealtime()
        val connectedMs = if (attempt == null || attempt.connectedAt <= 0L) {
            -1L
        } else {
            (attempt.disconnectedAt.takeIf { it > 0L } ?: now) - attempt.connectedAt
        }
        writeTrace(
            event,
            "instance=$instanceId attempt=${attempt?.number ?: 0} " +
                "socket=${hexIdentity(attempt?.socket)} initSn=${attempt?.initSn ?: 0} " +
                "loginSn=${attempt?.loginSn ?: 0} ageMs=${attempt?.let { now - it.createdAt } ?: -1} " +
                "connectedMs=$connectedMs $details",
        )
    }

    companion object {
        /**
         * Shared by all instances, so instance ids are unique within the process.
         */
        private val instanceCounter = AtomicLong()
        /**
         * One random id per process load, which lets lines from a single run be grouped.
         */
        private val sessionId = UUID.randomUUID().toString()
        /**
         * Whitespace and '=' would break the key=value format, so sanitize replaces them.
         */
        private val unsafeCharsRegex = Regex("[\\s=]")

        @JvmStatic
        fun recordLogin(
            event: String,
            connection: IConnection?,
            uid: String?,
            deviceId: String?,
            appId: Int,
        ) {
            try {
                if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                    recordConnection(
                        event,
                        connection,
                        "uid=${sanitize(uid)} appId=$appId ${describeDevice(deviceId)}",
                    )
                }
            } catch (error: Exception) {
                // Diagnostics never disturb the connection.
            } catch (error: LinkageError) {
            }
        }

        @JvmStatic
        fun recordConnection(event: String, connection: IConnection?, detail: String) {
            try {
                if (FeatureSwitch.isLongLinkDiagnosticsEnabled()) {
                    // Only a ClientConnection carries an instance; any other connection, or null,
                    // is logged with instance=none and its identity hash.
                    val diagnostics = (connection as? ClientConnection)?.diagnostics
                    if (diagnostics != null) {
                        diagnostics.logEvent(event, diagnostics.currentAttempt, detail)
                    } else {
                        writeTrace(
                            event,
                            "instance=none connection=${hexIdentity(connection)} $detail",
                        )
                    }
                }
            } catch (error: Exception) {
                // Diagnostics never disturb the connection.
            } catch (error: LinkageError) {
            }
        }

        /**
         * Forwards to recordConnection, so the same switch and fallback apply.
         */
        @JvmStatic
        fun recordCommand(event: String, connection: IConnection?, callerPid: Int, command: Int) {
            recordConnection(event, connection, "callerPid=$callerPid command=$command")
        }

        /**
         * For example "a b=c" becomes "a_b_c"; null becomes "none"; the result is cut to 160
         * characters.
         */
        private fun sanitize(value: String?): String =
            (value ?: "none").replace(unsafeCharsRegex, "_").take(160)

        /**
         * The raw device id is never written, only its state class and a SHA-256 hex digest; null
         * is hashed as an empty string.
         */
        private fun describeDevice(value: String?): String =
            "deviceState=${when {
                value.isNullOrEmpty() || value == "empty" -> "empty"
                value == "_mainapp" -> "suffix_only"
                else -> "present"
            }} deviceHash=${hash(value ?: "")}"

        private fun describeSocketState(socket: Socket?): String =
            if (socket == null) {
                "socketPresent=false"
            } else {
                "socketPresent=true closed=${socket.isClosed} connected=${socket.isConnected} " +
                    "localPort=${socket.localPort} remote=${sanitize(socket.remoteSocketAddress?.toString())}"
            }

        /**
         * Prints name:id:alive:state, or "none" for a null thread.
         */
        private fun describeThreadState(thread: Thread?): String =
            thread?.let {
                "${sanitize(it.name)}:${it.id}:${it.isAlive}:${it.state}"
            } ?: "none"

        /**
         * Uses the identity hash, not hashCode, so two distinct objects that are equal still print
         * different values.
         */
        private fun hexIdentity(value: Any?): String =
            value?.let { Integer.toHexString(System.identityHashCode(it)) } ?: "none"

        /**
         * Skips every frame whose class name starts with this class's name, nested classes
         * included, and keeps up to five outer frames joined by "<-".
         */
        private fun captureCaller(): String {
            return Throwable().stackTrace.asSequence()
                .filter { it.className.startsWith(LongLinkDiagnostics::class.java.name).not() }
                .take(5)
                .joinToString("<-") { "${it.className}.${it.methodName}:${it.lineNumber}" }
        }

        /**
         * Each byte is masked to 0..255 before formatting, so the digest prints as 64 lowercase
         * hex characters.
         */
        private fun hash(value: String): String =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
                .joinToString("") { "%02x".format(it.toInt() and 0xff) }

        /**
         * Every trace line passes through here, so session, pid, tid and elapsedMs appear on all
         * of them.
         */
        private fun writeTrace(event: String, details: String) {
            Logger.log(
                "LLC_TRACE",
                "LLC_TRACE event=$event session=$sessionId pid=${Process.myPid()} " +
                    "tid=${Process.myTid()} elapsedMs=${SystemClock.elapsedRealtime()} $details",
            )
        }
    }
}
