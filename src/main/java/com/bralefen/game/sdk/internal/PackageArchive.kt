/*
 * Checks a downloaded game archive against its catalog entry and its embedded manifest, then
 * either extracts it into a new staging directory or compares an existing installation byte for
 * byte. Both public entry points call one routine. It checks the whole archive's size and SHA-256,
 * reads entries through PackageZip, and checks that the manifest matches the entry set and sizes
 * before it touches storage. Cancellation is polled between steps. ErrnoException and IOException
 * are turned into retryable STORAGE errors.
 */
package com.bralefen.game.sdk.internal

import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.SdkError
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest

internal object PackageArchive {
    /**
     * Passes install = true, so destination must not exist yet; stagePackage creates it with
     * owner-only permissions.
     */
    fun install(
        archive: File,
        destination: File,
        game: CatalogModels.Game,
        runtimeApi: Int,
        platform: String = "android",
        cancellation: CancellationSignal? = null,
        direct: Boolean = false,
    ): GameManifest = stagePackage(
        archive, destination, game, runtimeApi, platform, cancellation, install = true, direct,
    )

    /**
     * Passes install = false and a fixed "android" platform. The directory must already hold
     * exactly the manifest's files plus manifest.json.
     */
    fun verifyInstalled(
        archive: File,
        directory: File,
        game: CatalogModels.Game,
        runtimeApi: Int,
        cancellation: CancellationSignal?,
        direct: Boolean,
    ): GameManifest = stagePackage(
        archive, directory, game, runtimeApi, "android", cancellation, install = false, direct,
    )

    private fun stagePackage(
        archive: File,
        destination: File,
        game: CatalogModels.Game,
        runtimeApi: Int,
        platform: String,
        cancellation: CancellationSignal?,
        install: Boolean,
        direct: Boolean,
    ): GameManifest {
        ContentHttp.checkCancelled(cancellation)
        if (Build.VERSION.SDK_INT < 29) {
            throw SdkError(
                SdkError.Code.CAPABILITY_UNSUPPORTED,
                "Game installation requires Android API 29 or later",
            )
        }
        // Artifacts are keyed by platform string; a missing key fails as INCOMPATIBLE_RUNTIME
        // rather than as a format error.
        val artifact = game.artifacts[platform] ?: throw SdkError(
            SdkError.Code.INCOMPATIBLE_RUNTIME, "Game has no artifact for this platform",
        )
        try {
            archive.assertRegularFile()
            RandomAccessFile(archive, "r").use { file ->
                if (artifact.size !in 1L..67_108_864L || file.length() != artifact.size) {
                    throw SdkError(
                        SdkError.Code.PACKAGE_INTEGRITY,
                        "Downloaded package size differs from catalog",
                        isRetryable = true,
                    )
                }
                val digest = MessageDigest.getInstance("SHA-256")
                val buffer = ByteArray(32768)
                // Hashes exactly artifact.size bytes in 32 KiB chunks; for 100,000 bytes that is
                // three reads of 32,768 and one of 1,696. If the file shrinks, readFully throws an
                // EOFException, which is reported as STORAGE.
                var remaining = artifact.size
                while (remaining > 0) {
                    ContentHttp.checkCancelled(cancellation)
                    val read = minOf(buffer.size.toLong(), remaining).toInt()
                    file.readFully(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    remaining -= read
                }
                // toHex emits lowercase digits, so the catalog hash must be lowercase hex to
                // match.
                if (digest.digest().toHex() != artifact.sha256) {
                    throw SdkError(
                        SdkError.Code.ARCHIVE_HASH,
                        "Downloaded package hash is invalid",
                        isRetryable = true,
                    )
                }
                val zip = PackageZip(file, cancellation)
                val entries = zip.entries()
                // singleOrNull makes both a missing and a duplicated manifest.json fail.
                val manifestEntry = entries.singleOrNull { it.name == "manifest.json" }
                    ?: throw SdkError(
                        SdkError.Code.PACKAGE_FORMAT,
                        "Package manifest is missing",
                    )
                // The manifest is buffered so the exact same bytes can later be written out or
                // compared with the installed copy.
                val manifestBytes = ByteArrayOutputStream().use { output ->
                    zip.sha256Of(manifestEntry) { data, size -> output.write(data, 0, size) }
                    output.toByteArray()
                }
                val manifest = GameManifest.parse(manifestBytes)
                // Identity checks run before any file is created or compared on disk.
                manifest.verifyIdentity(game, artifact, runtimeApi, platform, direct)
                val contentEntries = entries.filterNot {
                    it.directory || it.name == "manifest.json"
                }
                val directoryEntries = entries.filter(PackageZip.Entry::directory)
                PackagePaths.require(
                    contentEntries.map(PackageZip.Entry::path).toSet() == manifest.files.keys,
                    "ZIP files differ from manifest",
                )
                // getValue cannot miss here because the previous check made the path set equal to
                // the manifest keys.
                contentEntries.forEach { entry ->
                    PackagePaths.require(
                        entry.size == manifest.files.getValue(entry.path).size,
                        "ZIP size differs from manifest",
                    )
                }
                // Each directory record must be an ancestor of some content file, so empty
                // directories that the manifest does not imply are refused.
                directoryEntries.forEach { directory ->
                    PackagePaths.require(
                        contentEntries.any { it.path.startsWith("${directory.path}/") },
                        "Undeclared empty ZIP directory",
                    )
                    // Directory records must carry no data; any chunk is rejected.
                    zip.sha256Of(directory) { _, _ ->
                        error("Nonempty directory rejected by index")
                    }
                }
                ContentHttp.checkCancelled(cancellation)
                // The parent must sit at its canonical path, and lstat must report a directory, so
                // a parent reached through a symlink is refused.
                val parent = destination.parentFile ?: throw IOException("Staging parent is missing")
                if (parent.canonicalFile != parent.absoluteFile || !OsConstants.S_ISDIR(Os.lstat(parent.path).st_mode)) {
                    throw IOException("Staging parent is not a canonical directory")
                }
                if (install) {
                    // Refusing an existing destination means staging never merges into or
                    // overwrites earlier content. The mkdir mode is owner rwx only.
                    if (destination.exists() || destination.canonicalFile != destination.absoluteFile) {
                        throw IOException("Staging destination already exists or aliases another path")
                    }
                    Os.mkdir(destination.path, OsConstants.S_IRWXU)
                    writeStagedFile(destination, "manifest.json", cancellation) { output ->
                        output.write(manifestBytes)
                    }
                } else {
                    // The manifest's file map lists only content, so manifest.json is added to the
                    // expected set.
                    verifyInstalledFiles(
                        destination,
                        manifest.files.keys + "manifest.json",
                    )
                    FileInputStream(File(destination, "manifest.json")).use { input ->
                        verifyBytes(input, manifestBytes, manifestBytes.size)
                        // After the expected length has matched, one more read must reach end of
                        // stream, so appended bytes fail.
                        if (input.read() != -1) {
                            throw SdkError(
                                SdkError.Code.PACKAGE_INTEGRITY,
                                "Installed manifest has extra bytes",
                            )
                        }
                    }
                }
                contentEntries.forEach { entry ->
                    ContentHttp.checkCancelled(cancellation)
                    val digest = if (install) {
                        // sha256Of returns the digest inside the lambda, and writeStagedFile
                        // returns Unit, so the value is captured in this variable.
                        var copied = ""
                        writeStagedFile(destination, entry.path, cancellation) { output ->
                            copied = zip.sha256Of(entry) { data, size -> output.write(data, 0, size) }
                        }
                        copied
                    } else {
                        FileInputStream(File(destination, entry.path)).use { input ->
                            val actual = zip.sha256Of(entry) { data, size -> verifyBytes(input, data, size) }
                            if (input.read() != -1) {
                                throw SdkError(
                                    SdkError.Code.PACKAGE_INTEGRITY,
                                    "Installed file has extra bytes",
                                )
                            }
                            actual
                        }
                    }
                    // In install mode the file is already written and synced when a mismatch
                    // throws here; the staging directory is left as it is.
                    if (digest != manifest.files.getValue(entry.path).sha256) {
                        throw SdkError(
                            SdkError.Code.PACKAGE_INTEGRITY,
                            "Package file hash differs from manifest",
                        )
                    }
                }
                // A second length check detects the archive changing size while it was being
                // extracted or compared.
                if (file.length() != artifact.size) {
                    throw SdkError(
                        SdkError.Code.PACKAGE_INTEGRITY,
                        "Archive changed during verification",
                    )
                }
                ContentHttp.checkCancelled(cancellation)
                return manifest
            }
        } catch (error: ErrnoException) {
            // Cancellation is checked before wrapping, so a cancelled run surfaces through
            // checkCancelled instead of as a storage failure.
            ContentHttp.checkCancelled(cancellation)
            throw SdkError(SdkError.Code.STORAGE, "Cannot access package staging", isRetryable = true, cause = error)
        } catch (error: IOException) {
            ContentHttp.checkCancelled(cancellation)
            throw SdkError(SdkError.Code.STORAGE, "Package storage failed", isRetryable = true, cause = error)
        }
    }

    /**
     * Masking with 0xff maps each signed byte to 0..255 before formatting, so -1 becomes "ff" and
     * not a negative value.
     */
    private fun ByteArray.toHex(): String =
        joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Walks the installed tree recursively, counting every file and directory including the root.
     * More than 32,768 entries, or any entry whose canonical path differs from its absolute path,
     * fails. Files are recorded relative to root with '/' separators so they compare directly with
     * manifest keys.
     */
    private fun verifyInstalledFiles(root: File, expected: Set<String>) {
        val files = HashSet<String>()
        var visited = 0
        fun collect(entry: File) {
            if (++visited > 32768 || entry.canonicalFile != entry.absoluteFile) {
                throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Invalid installed content tree")
            }
            if (OsConstants.S_ISDIR(Os.lstat(entry.path).st_mode)) {
                // listFiles returns null when a directory cannot be read, and that becomes an
                // IOException.
                entry.listFiles()?.forEach(::collect)
                    ?: throw IOException("Cannot read installed content directory")
            } else {
                entry.assertRegularFile()
                files += entry.relativeTo(root).invariantSeparatorsPath
            }
        }
        // The root is validated before the walk so that a linked or non-directory root is never
        // traversed.
        if (root.canonicalFile != root.absoluteFile || !OsConstants.S_ISDIR(Os.lstat(root.path).st_mode)) {
            throw IOException("Invalid installed content root")
        }
        collect(root)
        if (files != expected) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Installed files differ from signed archive")
        }
    }

    /**
     * read may return fewer bytes than asked, so the loop fills exactly length bytes; end of
     * stream before that means truncation. A fresh buffer is allocated per call and then compared
     * byte by byte with data.
     */
    private fun verifyBytes(input: FileInputStream, data: ByteArray, length: Int) {
        val installed = ByteArray(length)
        var offset = 0
        while (offset < length) {
            val read = input.read(installed, offset, length - offset)
            if (read < 0) {
                throw SdkError(
                    SdkError.Code.PACKAGE_INTEGRITY,
                    "Installed file is truncated",
                )
            }
            offset += read
        }
        for (index in 0 until length) {
            if (installed[index] != data[index]) {
                throw SdkError(
                    SdkError.Code.PACKAGE_INTEGRITY,
                    "Installed file differs from signed archive",
                )
            }
        }
    }

    /**
     * Canonical-versus-absolute equality rejects paths that pass through symlinks. lstat does not
     * follow the final component, so a link to a regular file is refused too.
     */
    private fun File.assertRegularFile() {
        if (canonicalFile != absoluteFile || !OsConstants.S_ISREG(Os.lstat(path).st_mode)) {
            throw IOException("Archive is not a canonical regular file")
        }
    }

    /**
     * Creates missing parent directories one segment at a time, then creates the file exclusively
     * and syncs it after write has filled it.
     */
    private fun writeStagedFile(
        root: File,
        relativePath: String,
        cancellation: CancellationSignal?,
        write: (FileOutputStream) -> Unit,
    ) {
        ContentHttp.checkCancelled(cancellation)
        var directory = root
        val file = File(root, relativePath)
        // dropLast(1) keeps only the directory segments; for "a/b/c.bin" it creates a, then a/b.
        // EEXIST is tolerated so shared directories are reused. The lstat that follows rejects a
        // pre-existing link or special file at that name.
        relativePath.split('/').dropLast(1).forEach { part ->
            val child = File(directory, part)
            try {
                Os.mkdir(child.path, OsConstants.S_IRWXU)
            } catch (error: ErrnoException) {
                if (error.errno != OsConstants.EEXIST) throw error
            }
            if (!OsConstants.S_ISDIR(Os.lstat(child.path).st_mode)) {
                throw IOException("Staging contains a link or special directory")
            }
            directory = child
        }
        if (Build.VERSION.SDK_INT < 27) {
            throw SdkError(
                SdkError.Code.CAPABILITY_UNSUPPORTED,
                "Secure game installation is unsupported",
            )
        }
        // O_CREAT with O_EXCL fails if the file already exists, and O_NOFOLLOW refuses a symlink
        // as the final component. The file mode is owner read and write only.
        val descriptor = Os.open(
            file.path,
            OsConstants.O_WRONLY or OsConstants.O_CREAT or OsConstants.O_EXCL or
                OsConstants.O_NOFOLLOW or OsConstants.O_CLOEXEC,
            OsConstants.S_IRUSR or OsConstants.S_IWUSR,
        )
        FileOutputStream(descriptor).use { output ->
            write(output)
            // Cancellation is checked after the data is written but before the sync, so a
            // cancelled copy is not flushed.
            ContentHttp.checkCancelled(cancellation)
            output.fd.sync()
        }
    }
}
