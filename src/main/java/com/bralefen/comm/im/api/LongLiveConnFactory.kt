package com.bralefen.comm.im.api

import android.content.Context
import com.bralefen.comm.im.ClientConnection
import com.bralefen.comm.im.IConnection

/**
 * Holds the app's long-lived message connection (PushInitManager opens it for the signed-in user)
 * and the chat rooms joined on it, which each new connection joins again.
 */
object LongLiveConnFactory {
    private var connection: ClientConnection? = null
    private val rooms = LinkedHashSet<String>()

    @JvmStatic
    fun getConnection(): IConnection? = connection

    /** Ends the connection before, then connects to host:port as the user and joins the rooms. */
    @JvmStatic
    @Synchronized
    fun open(context: Context?, host: String, port: Int, uid: String, token: String, name: String, receiver: ClientConnection.Receiver) {
        connection?.close()
        connection = ClientConnection(context).apply {
            send(ClientConnection.LOGIN, uid, token, name)
            rooms.forEach { send(ClientConnection.JOIN, it) }
            connect(host, port, receiver)
        }
    }

    @JvmStatic
    @Synchronized
    fun close() {
        connection?.close()
        connection = null
    }

    /** Subscribes the connection to the room's messages. */
    @JvmStatic
    @Synchronized
    fun joinRoom(roomId: String) {
        if (rooms.add(roomId)) connection?.send(ClientConnection.JOIN, roomId)
        flush()
    }

    /** Ends the room's subscription. */
    @JvmStatic
    @Synchronized
    fun quitRoom(roomId: String) {
        if (rooms.remove(roomId)) connection?.send(ClientConnection.QUIT, roomId)
        flush()
    }

    @JvmStatic
    @Synchronized
    fun isJoined(roomId: String?): Boolean = roomId != null && roomId in rooms

    /** Writes out what the connection still buffers; with no connection there is nothing. */
    @JvmStatic
    fun flush() {
        connection?.flush()
    }
}
