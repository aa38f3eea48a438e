package com.bralefen.dynamicloader

import java.io.Closeable

/**
 * A reference-counted lease on one model version.
 */
class MediaModelLease private constructor(
    private val model: SupportedMediaModel,
    val version: String,
    val rootDirectory: String,
    private val references: References
) : Closeable {
    private var closed = false

    internal constructor(
        model: SupportedMediaModel,
        version: String,
        rootDirectory: String,
        releaseAction: () -> Unit
    ) : this(model, version, rootDirectory, References(releaseAction))

    /**
     * Releases this handle once. The release action runs when the final retained handle closes.
     */
    override fun close() {
        // The count and per-handle closed flag change under the shared lock; the release action
        // runs outside it, once, when the count reaches zero.
        val shouldRelease = synchronized(references) {
            // A repeated close returns early, so each handle decrements at most once.
            if (closed) {
                return
            }

            closed = true
            references.count -= 1
            references.count == 0
        }

        if (shouldRelease) {
            references.releaseAction()
        }
    }

    /**
     * Creates another independent handle for the currently leased model version.
     * Returns null if this handle has already been closed.
     */
    fun retain(): MediaModelLease? {
        synchronized(references) {
            if (closed) {
                return null
            }

            // All retained handles share one References; the release waits until every handle
            // closes.
            references.count += 1
            return MediaModelLease(
                model = model,
                version = version,
                rootDirectory = rootDirectory,
                references = references
            )
        }
    }

    private class References(
        val releaseAction: () -> Unit
    ) {
        var count: Int = 1
    }
}
