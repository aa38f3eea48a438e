/*
 * Checks entry names from a game package and throws SdkError with code PACKAGE_FORMAT at the first
 * failed check. sanitizeEntryPath runs its checks in order and returns the path without any
 * trailing slash.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError

internal object PackagePaths {
    // Entries with these extensions would ship executable code and are rejected.
    private val forbiddenExtensions = setOf("so", "dex", "jar", "apk", "class", "wasm", "dylib", "framework")

    fun require(valid: Boolean, message: String = "Unsafe package path") {
        if (!valid) throw SdkError(SdkError.Code.PACKAGE_FORMAT, message)
    }

    /**
     * Applies NFC and then root-locale lowercasing, so case and Unicode-form variants of a path
     * compare equal; it does no validation.
     */
    fun canonicalize(path: String): String = java.text.Normalizer.normalize(path, java.text.Normalizer.Form.NFC).lowercase(java.util.Locale.ROOT)

    /**
     * Validates a package entry name and returns it; directory entries must end with '/',
     * which is stripped from the result.
     */
    fun sanitizeEntryPath(name: String, directory: Boolean = false): String {
        require(name.isNotEmpty())
        require(!name.startsWith('/'))
        require(!name.contains('\\'))
        require(!name.contains(':'))
        require(name.none { it.code < 32 || it.code == 127 })
        // A directory must end with '/' and a file must not, so "bundle/a/" passed as a file
        // fails.
        require(name.endsWith('/') == directory)
        val relative = if (directory) name.dropLast(1) else name
        val segments = relative.split('/')
        // Empty segments catch "a//b"; "." and ".." block path traversal.
        require(segments.all { it.isNotEmpty() && it != "." && it != ".." })
        // Only these are allowed: manifest.json as a file, the bundle directory itself, or
        // anything under bundle/.
        require(
            (!directory && relative == "manifest.json") ||
                relative.startsWith("bundle/") ||
                (directory && relative == "bundle"),
        )
        // Checks every segment, including directories, so "bundle/x.jar/y" fails; a segment with
        // no dot gives "", which passes.
        require(
            segments.all { segment ->
                segment.substringAfterLast('.', "").lowercase(java.util.Locale.ROOT) !in forbiddenExtensions
            },
        )
        return relative
    }
}
