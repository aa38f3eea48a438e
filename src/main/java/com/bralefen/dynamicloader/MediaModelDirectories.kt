/*
 * Pairs the model storage root with the legacy root.
 */
package com.bralefen.dynamicloader

import java.io.File

data class MediaModelDirectories(
    val rootDirectory: File,
    val legacyRootDirectory: File
)
