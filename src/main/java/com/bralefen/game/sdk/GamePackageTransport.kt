/*
 * Downloads a game package from a URI into a target file, given its expected size, and reports
 * byte progress through Progress; the Cancelable subtype adds an overload that also takes a
 * CancellationSignal.
 */
package com.bralefen.game.sdk

import java.io.File
import java.io.IOException
import java.net.URI

interface GamePackageTransport {
    @Throws(IOException::class)
    fun download(
        uri: URI,
        expectedBytes: Long,
        target: File,
        progress: Progress
    )

    fun interface Progress {
        // Receives the running completed byte count against the total.
        fun onBytes(completed: Long, total: Long)
    }

    interface Cancelable : GamePackageTransport {
        @Throws(IOException::class)
        fun download(
            uri: URI,
            expectedBytes: Long,
            target: File,
            progress: Progress,
            cancellation: CancellationSignal
        )
    }
}
