package com.bralefen.dynamicloader

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

/**
 * The canonical root is taken once, so every descendant is checked against the original root.
 */
private fun deleteRecursivelyChecked(file: File) {
    if (!file.exists()) {
        return
    }

    val rootCanonicalPath = file.canonicalPath
    deleteWithinRoot(file, rootCanonicalPath)
}

private fun deleteWithinRoot(file: File, rootCanonicalPath: String) {
    if (!file.exists()) {
        return
    }

    val candidatePath = file.canonicalPath
    val separator = File.separator
    val rootWithSeparator = if (rootCanonicalPath.endsWith(separator)) {
        rootCanonicalPath
    } else {
        rootCanonicalPath + separator
    }
    val belongsToRoot = candidatePath == rootCanonicalPath ||
        candidatePath.startsWith(rootWithSeparator)
    // A directory resolving outside the root is not walked, only unlinked itself.
    if (file.isDirectory && belongsToRoot) {
        file.listFiles()?.forEach { child ->
            // Children resolving outside the root (e.g. links) are unlinked, not followed.
            if (child.canonicalPath.startsWith(rootWithSeparator)) {
                deleteWithinRoot(child, rootCanonicalPath)
            } else if (!child.delete() && child.exists()) {
                throw IOException("deleteLinkFailed:${child.name}")
            }
        }
    }
    // A false delete fails only if the file still exists, so one removed concurrently is accepted.
    if (!file.delete() && file.exists()) {
        throw IOException("deleteFailed:${file.name}")
    }
}

internal fun digestHex(algorithm: String, bytes: ByteArray): String {
    return MessageDigest.getInstance(algorithm).digest(bytes).toHexString()
}

private fun ensureDirectory(directory: File) {
    if (directory.isDirectory) {
        return
    }
    // mkdirs returns false if another caller created the directory first; that still counts as
    // success.
    if (!directory.mkdirs() && !directory.isDirectory) {
        throw IOException("mkdirFailed:${directory.name}")
    }
}

private fun fileMd5(file: File): String {
    val digest = MessageDigest.getInstance("MD5")
    BufferedInputStream(file.inputStream()).use { input ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().toHexString()
}

/**
 * Accepts a trimmed, non-empty relative path with forward slashes only, no drive prefix and no
 * empty, "." or ".." parts; "lib/a.so" passes, "a//b" and "../x" throw.
 */
internal fun sanitizeRelativePath(rawPath: String): String {
    val normalized = rawPath.trim()
    require(normalized.isNotEmpty()) { "emptyPath" }
    require(!normalized.startsWith('/') && !normalized.startsWith('\\')) {
        "absoluteOrBackslashPath"
    }
    require('\\' !in normalized) { "absoluteOrBackslashPath" }
    require(!Regex("^[A-Za-z]:").containsMatchIn(normalized)) { "drivePath" }
    val components = normalized.split('/')
    require(components.none { it.isEmpty() || it == "." || it == ".." }) {
        "traversalPath"
    }
    return components.joinToString("/")
}

private fun requireFile(file: File) {
    if (!file.isFile) {
        throw IOException("fileMissing:${file.name}")
    }
}

private fun resolveFile(root: File, relativePath: String): File {
    val normalizedPath = sanitizeRelativePath(relativePath)
    val rootPath = root.canonicalPath
    val rootPathWithSeparator = if (rootPath.endsWith(File.separator)) {
        rootPath
    } else {
        rootPath + File.separator
    }
    // Canonical resolution also catches links inside the root that point out of it.
    val candidate = File(root, normalizedPath).canonicalFile
    require(candidate.canonicalPath.startsWith(rootPathWithSeparator)) { "pathEscapesRoot" }
    return candidate
}

/**
 * Two lowercase hex digits per byte; a byte of -1 becomes "ff".
 */
private fun ByteArray.toHexString(): String = joinToString(separator = "") { byte ->
    "%02x".format(byte)
}

private fun writeText(file: File, value: String) {
    file.parentFile?.let(::ensureDirectory)
    FileOutputStream(file).use { output ->
        output.write(value.toByteArray(Charsets.UTF_8))
        // Syncing before close puts the bytes on disk before the rename makes them visible.
        output.fd.sync()
    }
}

/**
 * A leftover temp file is cleared first. Between deleting the target and the rename, the file is
 * briefly absent.
 */
private fun replaceFileText(file: File, value: String) {
    val temporaryFile = File(file.parentFile, "${file.name}.tmp")
    deleteRecursivelyChecked(temporaryFile)
    writeText(temporaryFile, value)
    if (file.exists() && !file.delete()) {
        throw IOException("replaceDeleteFailed:${file.name}")
    }
    if (!temporaryFile.renameTo(file)) {
        throw IOException("replaceRenameFailed:${file.name}")
    }
}
