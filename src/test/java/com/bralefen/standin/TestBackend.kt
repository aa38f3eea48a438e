package com.bralefen.standin

import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import java.io.File
import java.net.ServerSocket
import java.net.URI

/** Starts and stops the backend stand-in for one test class, at the address the app reads. */
object TestBackend {

    /** Serves [data] at HttpConstant's address (a free port when no address is set yet). */
    @JvmStatic
    fun start(data: File): BackendStandIn {
        if (System.getProperty(BackendStandIn.PROPERTY) == null) {
            ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
        }
        val backend = BackendStandIn(data, null)
        backend.start(URI.create(HttpConstant.BACKEND).port)
        HttpClientNative.getInstance().client.connectionPool.evictAll()
        return backend
    }

    @JvmStatic
    fun stop(backend: BackendStandIn) {
        backend.stop()
        HttpClientNative.getInstance().client.connectionPool.evictAll()
    }
}
