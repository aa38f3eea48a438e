package com.bralefen.dynamicavatar.editor.export

import android.net.Uri
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import java.io.File

/**
 * One export: the part of [sourceVideoUri] inside [timeRange], cropped to [cropRect], written to
 * [outputFile].
 */
data class DynamicAvatarExportRequest(
    val sourceVideoUri: Uri,
    val outputFile: File,
    val timeRange: TimeRangeState,
    val cropRect: CropRectRatio,
)
