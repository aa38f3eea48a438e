package com.bralefen.comm.im

/** The states a long-lived connection goes through. */
enum class ConnectionState {
    Disconnected,
    Connecting,
    Connected,
}
