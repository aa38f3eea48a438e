package com.bralefen.comm.im

import android.content.Context

/**
 * The app's own long-lived connection. It carries the diagnostics of its connection attempts, so
 * that events recorded against the connection land in the same trace as the attempts.
 */
class ClientConnection(context: Context?) : IConnection {
    internal val diagnostics: LongLinkDiagnostics? = LongLinkDiagnostics(context)
}
