/*
 * Ties a kit to a model-usage handle, so closing the owner destroys the kit first and only then
 * releases the handle.
 */
package com.bralefen.live.hard.song

import java.io.Closeable

internal class SongRecognitionAudioKitOwner<T>(
    val kit: T,
    private val modelUsage: Closeable,
    private val destroy: (T) -> Unit,
    private val onDestroyFailed: (Throwable) -> Unit) : Closeable {

    /**
     * This is set before destroy runs, so a second close does nothing even if the first destroy
     * threw.
     */
    private var closed = false

    @Synchronized
    override fun close() {
        if (closed) {
            return
        }
        closed = true
        try {
            destroy(kit)
        } catch (error: Throwable) {
            onDestroyFailed(error)
            // When destroy fails, the error goes to onDestroyFailed and modelUsage stays open.
            return
        }
        modelUsage.close()
    }
}
