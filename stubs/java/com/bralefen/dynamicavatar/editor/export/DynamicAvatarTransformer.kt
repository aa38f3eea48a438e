package com.bralefen.dynamicavatar.editor.export

import android.content.Context

/**
 * Stand-in for the editor's video transformer: the video trimming and cropping encoder (media3's
 * transformer) is served by no registry this build reaches. Every export fails, which the editor
 * reports as ExportFailed.
 */
class DynamicAvatarTransformer(private val context: Context) {
    suspend fun export(request: DynamicAvatarExportRequest) {
        throw UnsupportedOperationException("no video encoder in this build: ${request.outputFile}")
    }
}
