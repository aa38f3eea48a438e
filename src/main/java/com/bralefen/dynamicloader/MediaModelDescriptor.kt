/*
 * Describes one model archive and derives its identity from it. The fingerprint is a SHA-256 over
 * the version, optionally the API version, the archive size and MD5, and each file's path, size
 * and MD5, with files sorted by lowercased path. MD5 text is lowercased, so hex case never changes
 * the result, and url is left out. cacheKey appends url, so the same content at a new address
 * still counts as a different target.
 */
package com.bralefen.dynamicloader

import java.util.Locale

internal data class MediaModelDescriptor(
    val version: String,
    val url: String,
    val archiveSize: Long,
    val archiveMd5: String,
    val files: List<MediaModelFileDescriptor>,
    val modelApiVersion: Int
) {
    /**
     * Variant including the API version; this is the one written to install markers and
     * current.json.
     */
    val fingerprint: String
        get() = computeFingerprint(includeModelApiVersion = true)

    val fingerprintWithoutApiVersion: String
        get() = computeFingerprint(includeModelApiVersion = false)

    val cacheKey: String
        get() = "$fingerprint|$url"

    fun matchesApiVersion(model: SupportedMediaModel): Boolean {
        return modelApiVersion == model.manifestApiVersion
    }

    /**
     * Accepts the full fingerprint, or the variant without the API version only when this
     * descriptor's API version equals legacyArchiveApiVersion.
     */
    fun matches(model: SupportedMediaModel, value: String): Boolean {
        return value == fingerprint ||
            (
                modelApiVersion == model.legacyArchiveApiVersion &&
                    value == fingerprintWithoutApiVersion
                )
    }

    private fun computeFingerprint(includeModelApiVersion: Boolean): String {
        val encodedFields = StringBuilder()
        encodedFields.append(version)
        if (includeModelApiVersion) {
            encodedFields.append("|model_api_version=").append(modelApiVersion)
        }
        // Example of the text that is hashed:
        // v1|model_api_version=2|100|ab|a.bin:60:cd|b.bin:40:ef.
        encodedFields.append('|').append(archiveSize).append('|').append(archiveMd5.lowercase(Locale.US))
        // Sorting by lowercased path makes the result independent of manifest order, while the
        // path itself is appended with its original case.
        files
            .sortedBy { it.path.lowercase(Locale.US) }
            .forEach { file ->
                encodedFields
                    .append('|')
                    .append(file.path)
                    .append(':')
                    .append(file.size)
                    .append(':')
                    .append(file.md5.lowercase(Locale.US))
            }
        val bytes = encodedFields.toString().toByteArray(Charsets.UTF_8)
        return digestHex("SHA-256", bytes)
    }
}
