package com.bralefen.comm.im

import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The app's own long-lived connection to the push server. It carries the diagnostics of its
 * connection attempts, so that events recorded against the connection land in the same trace as the
 * attempts.
 *
 * One line a frame, its fields split by tabs. The app sends LOGIN (uid, token, name), JOIN and QUIT
 * (a room id); commands wait in a buffer until [flush] writes them, which the connection does itself
 * once connected. The server sends PUSH (message id, JSON: a push for the user) and ROOM (room id,
 * sender uid, member count, JSON: a message of a joined room), handed to the [Receiver] on the
 * connection's reader thread.
 */
class ClientConnection(context: Context?) : IConnection {
    internal val diagnostics: LongLinkDiagnostics? = LongLinkDiagnostics(context)

    /** Takes what the server sends. */
    interface Receiver {
        fun onPush(msgId: Long, json: String)

        fun onRoomMessage(roomId: String, sender: String, memberCount: Int, json: String)
    }

    @Volatile
    var state = ConnectionState.Disconnected
        private set

    @Volatile
    private var quit = false
    private var socket: Socket? = null
    private val buffer = StringBuilder()

    /** Connects to host:port on a thread of its own, flushes the buffered commands and reads until closed. */
    fun connect(host: String, port: Int, receiver: Receiver) {
        val target = Socket()
        diagnostics?.startAttempt(target, quit)
        LongLinkDiagnostics.recordConnection("connect", this, "host=$host port=$port")
        setState(ConnectionState.Connecting)
        Thread({
            try {
                target.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                val input = target.getInputStream()
                diagnostics?.onConnectSucceeded(target, input, quit)
                synchronized(this) { socket = target }
                setState(ConnectionState.Connected)
                flush()
                read(input, receiver)
                diagnostics?.onReadEnd(diagnostics.findAttempt(input), "eof", null, input)
            } catch (error: IOException) {
                if (state == ConnectionState.Connecting) diagnostics?.onConnectFailed(error)
                LongLinkDiagnostics.recordConnection("connection_end", this, "error=${error.javaClass.simpleName}")
            } finally {
                setState(ConnectionState.Disconnected)
                diagnostics?.onThreadExit(Thread.currentThread(), quit, null)
            }
        }, "long-link").apply { isDaemon = true }.start()
    }

    private fun read(input: InputStream, receiver: Receiver) {
        val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
        while (true) {
            val line = reader.readLine() ?: break
            val fields = line.split('\t', limit = 5)
            when {
                fields[0] == "PUSH" && fields.size >= 3 ->
                    receiver.onPush(fields[1].toLongOrNull() ?: 0L, line.substringAfter('\t').substringAfter('\t'))
                fields[0] == "ROOM" && fields.size == 5 ->
                    receiver.onRoomMessage(fields[1], fields[2], fields[3].toIntOrNull() ?: 0, fields[4])
            }
        }
    }

    /** Buffers one command (LOGIN, JOIN or QUIT with its fields) until the next flush. */
    @Synchronized
    fun send(command: Int, vararg fields: String) {
        LongLinkDiagnostics.recordCommand("command", this, Process.myPid(), command)
        buffer.append(COMMANDS[command])
        fields.forEach { buffer.append('\t').append(it.replace('\t', ' ').replace('\n', ' ')) }
        buffer.append('\n')
    }

    /** Writes the buffered commands, once connected. */
    @Synchronized
    fun flush() {
        val target = socket ?: return
        if (buffer.isEmpty()) return
        try {
            target.getOutputStream().apply {
                write(buffer.toString().toByteArray(Charsets.UTF_8))
                flush()
            }
            buffer.setLength(0)
        } catch (error: IOException) {
            diagnostics?.logSocketEvent("write_failed", target, quit, error)
        }
    }

    /** Ends the connection; nothing more is read. */
    fun close() {
        quit = true
        val target = synchronized(this) { socket.also { socket = null } }
        diagnostics?.logSocketEvent("close", target, quit, null)
        try {
            target?.close()
        } catch (ignored: IOException) {
        }
        setState(ConnectionState.Disconnected)
    }

    private fun setState(new: ConnectionState) {
        val old = state
        state = new
        if (old != new) diagnostics?.onStateChanged(old, new, quit, 0)
    }

    companion object {
        const val LOGIN = 0
        const val JOIN = 1
        const val QUIT = 2
        private val COMMANDS = arrayOf("LOGIN", "JOIN", "QUIT")
        private const val CONNECT_TIMEOUT_MS = 10_000
    }
}
