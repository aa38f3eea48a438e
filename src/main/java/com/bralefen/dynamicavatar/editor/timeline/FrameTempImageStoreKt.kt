/*
 * Naming helpers for frame files: cacheKeyOf pairs the URI's string with a tick start, and
 * sha256Hex turns a string into 64 lowercase hex characters.
 */
@file:JvmName("FrameTempImageStoreKt")

package com.bralefen.dynamicavatar.editor.timeline

import android.net.Uri
import java.security.MessageDigest

internal fun String.sha256Hex(): String = MessageDigest.getInstance("SHA-256")
    .digest(toByteArray())
    .joinToString(separator = "") { byte -> "%02x".format(byte) }

internal fun Uri.cacheKeyOf(tickStartMs: Long): FrameExtractionCacheKey {
    return FrameExtractionCacheKey(
        sourceUri = toString(),
        tickStartMs = tickStartMs,
    )
}
