package com.bralefen.dynamicloader

import java.io.File
import java.io.IOException

/**
 * Downloads the archive described by a model descriptor.
 */
internal fun interface MediaModelDownloadClient {
    /**
     * Writes the archive described by [descriptor] to [destination] for the given [generation].
     */
    @Throws(IOException::class)
    fun download(
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor,
        destination: File,
        generation: Long
    ): File?
}
