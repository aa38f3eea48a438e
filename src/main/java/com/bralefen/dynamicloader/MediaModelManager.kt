/*
 * Keeps one installed version per supported media model in app storage, driven by a revisioned
 * config snapshot. Publishing config updates a per-model SyncState under its monitor and, when
 * interest is set, reserves a single sync loop on that model's serial executor. The loop installs
 * the desired descriptor by reusing the current install, copying a legacy directory, or
 * downloading and extracting into a verified staging directory. A commit step, under the same
 * monitor, renames staging into versions/<version> and rewrites current.json. Leases keep the
 * leased version from being replaced or pruned, and a generation counter makes work for superseded
 * config fail at commit.
 */
package com.bralefen.dynamicloader

import com.bralefen.env.AppEnvLite
import com.engine.logfile.LogManagerLite
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hjy.http.download.PreDownloadManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.jvm.JvmStatic

/**
 * Deletes a file or tree, taking the canonical path of the starting file as the boundary that no
 * recursive step may descend past.
 */
private fun deleteRecursively(file: File) {
    if (!file.exists()) {
        return
    }

    val rootCanonicalPath = file.canonicalPath
    deleteWithinRoot(file, rootCanonicalPath)
}

/**
 * Deletes one node under the boundary, emptying directories first because File.delete only removes
 * empty directories; throws IOException only if the node still exists after a failed delete.
 */
private fun deleteWithinRoot(file: File, rootCanonicalPath: String) {
    if (!file.exists()) {
        return
    }

    val candidatePath = file.canonicalPath
    val separator = File.separator
    // The appended separator keeps a sibling such as /a/bc from passing as inside /a/b.
    val rootWithSeparator = if (rootCanonicalPath.endsWith(separator)) {
        rootCanonicalPath
    } else {
        rootCanonicalPath + separator
    }
    val belongsToRoot = candidatePath == rootCanonicalPath ||
        candidatePath.startsWith(rootWithSeparator)
    // Only a directory that itself lies inside the root is listed; a node outside it is deleted
    // without visiting its children.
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
    if (!file.delete() && file.exists()) {
        throw IOException("deleteFailed:${file.name}")
    }
}

internal fun digestHex(algorithm: String, bytes: ByteArray): String {
    return MessageDigest.getInstance(algorithm).digest(bytes).toHexString()
}

/**
 * Creates the directory with parents; mkdirs also returns false when the directory already exists,
 * so isDirectory is checked again before failing.
 */
private fun ensureDirectory(directory: File) {
    if (directory.isDirectory) {
        return
    }
    if (!directory.mkdirs() && !directory.isDirectory) {
        throw IOException("mkdirFailed:${directory.name}")
    }
}

/**
 * Streams the file through MD5 in 64 KiB chunks so a large model file is never held in memory, and
 * returns lowercase hex.
 */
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
 * Validates a manifest or zip entry path and returns it trimmed. It throws
 * IllegalArgumentException for an empty path, any backslash, a leading slash, a drive prefix such
 * as C:, and empty, . or .. components. For example, " a/b.bin " becomes "a/b.bin", while "a//b",
 * "a/" and "a/../b" are rejected.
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
    // Every component was kept, so joining them rebuilds the trimmed input unchanged.
    return components.joinToString("/")
}

private fun requireFile(file: File) {
    if (!file.isFile) {
        throw IOException("fileMissing:${file.name}")
    }
}

/**
 * Maps a relative path to a canonical file strictly below root. Canonicalization resolves links,
 * so a link pointing outside the root fails with pathEscapesRoot, and the root itself is never
 * returned.
 */
private fun resolveFile(root: File, relativePath: String): File {
    val normalizedPath = sanitizeRelativePath(relativePath)
    val rootPath = root.canonicalPath
    val rootPathWithSeparator = if (rootPath.endsWith(File.separator)) {
        rootPath
    } else {
        rootPath + File.separator
    }
    val candidate = File(root, normalizedPath).canonicalFile
    require(candidate.canonicalPath.startsWith(rootPathWithSeparator)) { "pathEscapesRoot" }
    return candidate
}

/**
 * Two lowercase hex digits per byte, so MD5 gives 32 characters and SHA-256 gives 64.
 */
private fun ByteArray.toHexString(): String = joinToString(separator = "") { byte ->
    "%02x".format(byte)
}

/**
 * Syncs the descriptor before closing so the bytes reach storage before any rename that follows.
 */
private fun writeText(file: File, value: String) {
    file.parentFile?.let(::ensureDirectory)
    FileOutputStream(file).use { output ->
        output.write(value.toByteArray(Charsets.UTF_8))
        output.fd.sync()
    }
}

/**
 * Replaces a file's contents by writing a sibling .tmp file and renaming it onto the name. The
 * target is deleted first because File.renameTo is not guaranteed to replace an existing file, so
 * briefly no file exists at the name.
 */
private fun replaceFileText(file: File, value: String) {
    val temporaryFile = File(file.parentFile, "${file.name}.tmp")
    // Clears a leftover .tmp from an earlier failed attempt before writing.
    deleteRecursively(temporaryFile)
    writeText(temporaryFile, value)
    if (file.exists() && !file.delete()) {
        throw IOException("replaceDeleteFailed:${file.name}")
    }
    if (!temporaryFile.renameTo(file)) {
        throw IOException("replaceRenameFailed:${file.name}")
    }
}


/**
 * All I/O dependencies arrive as constructor parameters; the companion supplies the app's
 * defaults.
 */
internal class MediaModelManager(
    directoryProvider: () -> MediaModelDirectories,
    private val configProvider: (SupportedMediaModel) -> MediaModelConfigSnapshot,
    private val downloadClient: MediaModelDownloadClient,
    private val ioExecutor: Executor,
    private val logger: (String) -> Unit
) {
    /**
     * Resolved on the first access to modelsRoot or tempRoot, not at construction, so the provider
     * runs only when storage is first touched.
     */
    private val directories: Lazy<MediaModelDirectories> = lazy(directoryProvider)

    private val modelsRoot: File
        get() {
            return directories.value.rootDirectory
        }
    /**
     * installLegacy copies from <tempRoot>/<directoryName>, and deleteModelFiles clears that
     * location after a ready sync.
     */
    private val tempRoot: File
        get() {
            return directories.value.legacyRootDirectory
        }

    /**
     * One SyncState per enum entry, filled at construction so getSyncState's requireNotNull cannot
     * fail. Each state object is also the monitor guarding its own fields.
     */
    private val syncStates: EnumMap<SupportedMediaModel, SyncState> =
        EnumMap<SupportedMediaModel, SyncState>(SupportedMediaModel::class.java).apply {
            for (model in SupportedMediaModel.entries) {
                put(model, SyncState())
            }
        }
    /**
     * Each model gets its own MediaModelSerialExecutor wrapping the shared ioExecutor. Sync loops,
     * queued interest syncs and post-release pruning for a model all go through it.
     */
    private val serialExecutors: EnumMap<SupportedMediaModel, MediaModelSerialExecutor> =
        EnumMap<SupportedMediaModel, MediaModelSerialExecutor>(SupportedMediaModel::class.java).apply {
            for (model in SupportedMediaModel.entries) {
                put(model, MediaModelSerialExecutor(ioExecutor))
            }
        }

    /**
     * Pulls a fresh snapshot and publishes it. An exception from the provider is logged and leaves
     * the state untouched, and an API-incompatible descriptor is published as null. A worker
     * starts only if interest is set and no worker is running.
     */
    fun refreshConfig(model: SupportedMediaModel) {
        val snapshot = try {
            configProvider(model)
        } catch (throwable: Throwable) {
            logger(
                "model=${model.key},action=configRefreshSkip,reason=configException:" +
                    throwable::class.java.simpleName
            )
            return
        }
        val effectiveSnapshot = checkModelApi(model, snapshot.descriptor, "configRefreshSkip")
        val publishResult = publishConfig(model, snapshot.copy(descriptor = effectiveSnapshot), "refresh")
        if (publishResult.scheduleWorker) {
            scheduleSync(model, getSyncState(model))
        }
    }

    /**
     * Turning interest off clears requested and bumps generation, so an in-flight install fails
     * its commit check and the loop exits; the return value says whether anything changed. Turning
     * it on sets requested and queues syncFromConfig, returning the submit result.
     */
    fun setInterest(model: SupportedMediaModel, enabled: Boolean): Boolean {
        val state = getSyncState(model)
        if (!enabled) {
            val changed = synchronized(state) {
                if (!state.requested) {
                    false
                } else {
                    state.requested = false
                    // This bump is what invalidates a download already under way: commitStaging
                    // compares the counter with the value the loop captured when the pass started.
                    state.generation += 1
                    true
                }
            }
            logger("model=${model.key},action=syncInterest,enabled=false,changed=$changed")
            return changed
        }
        synchronized(state) {
            state.requested = true
        }
        // Enabling leaves generation alone; the queued syncFromConfig re-reads config and decides
        // whether a worker is needed.
        return getSerialExecutor(model).submit(
            {
                syncFromConfig(model)
            },
            {
                logger("model=${model.key},action=syncInterestRejected")
            }
        )
    }

    /**
     * Like enabling interest, but config is read and published on the caller's thread. Returns
     * true only when a new sync loop was submitted. It is false if a loop is already running,
     * config threw, or no compatible descriptor is held.
     */
    fun syncNow(model: SupportedMediaModel): Boolean {
        val state = getSyncState(model)
        synchronized(state) {
            state.requested = true
        }
        return syncFromConfig(model)
    }

    /**
     * Returns a lease on the installed current version, or null after logging why. The monitor is
     * held through resolution and counting, and commitStaging swaps directories under the same
     * monitor, so the resolved directory cannot be replaced between the check and the count.
     */
    fun acquireLease(model: SupportedMediaModel): MediaModelLease? {
        val state = getSyncState(model)
        synchronized(state) {
            val resolution = resolveInstalled(model)
            val installed = resolution.installed
            return if (installed == null) {
                logger(
                    "model=${model.key},action=acquireRejected,reason=${resolution.reason}," +
                        "version=${resolution.version},detail=${resolution.detail}"
                )
                null
            } else {
                // The key is the version plus the fingerprint stored in current.json;
                // isVersionLeased later probes it under both fingerprint variants.
                val leaseKey = leaseKey(installed.current.version, installed.current.fingerprint)
                state.leases[leaseKey] = (state.leases[leaseKey] ?: 0) + 1
                MediaModelLease(
                    model = model,
                    version = installed.current.version,
                    rootDirectory = installed.contentDirectory.absolutePath + File.separator
                ) {
                    // Runs once, when the last handle derived from this lease is closed.
                    releaseLease(model, leaseKey)
                }
            }
        }
    }

    /**
     * Reads and publishes config, then starts the worker if publishConfig reserved it. Returns
     * false when config throws, no compatible descriptor remains, or no worker was reserved.
     */
    private fun syncFromConfig(model: SupportedMediaModel): Boolean {
        val snapshot = try {
            configProvider(model)
        } catch (throwable: Throwable) {
            logger(
                "model=${model.key},action=syncSkip,reason=configException:" +
                    throwable::class.java.simpleName
            )
            return false
        }
        val publishResult = publishConfig(
            model,
            snapshot.copy(descriptor = checkModelApi(model, snapshot.descriptor, "syncSkip")),
            "sync"
        )
        // desiredAvailable reflects the state after publishing, so an ignored stale snapshot still
        // passes this check when an earlier descriptor is held.
        if (!publishResult.desiredAvailable) {
            logger("model=${model.key},action=syncSkip,reason=configMissingOrIncompatible")
            return false
        }
        if (!publishResult.scheduleWorker) return false
        return scheduleSync(model, getSyncState(model))
    }

    /**
     * Submits the sync loop. If the executor rejects it, the workerRunning flag reserved by
     * publishConfig is cleared so a later publish can schedule again.
     */
    private fun scheduleSync(model: SupportedMediaModel, state: SyncState): Boolean {
        return getSerialExecutor(model).submit(
            { runSyncLoop(model) },
            {
                synchronized(state) {
                    state.workerRunning = false
                }
                logger("model=${model.key},action=syncRejected")
            }
        )
    }

    private fun getSyncState(model: SupportedMediaModel): SyncState {
        return requireNotNull(syncStates[model])
    }

    private fun getSerialExecutor(model: SupportedMediaModel): MediaModelSerialExecutor {
        return requireNotNull(serialExecutors[model])
    }

    /**
     * Worker loop, entered with workerRunning already true. Each pass snapshots generation and
     * desired under the monitor and installs outside it. It repeats only if interest is still set
     * and generation moved in the meantime. Every exit clears workerRunning under the same monitor
     * that publishers check, so one loop at most runs per model and a change made during a pass is
     * not missed.
     */
    private fun runSyncLoop(model: SupportedMediaModel) {
        val state = getSyncState(model)
        while (true) {
            val target = synchronized(state) {
                if (!state.requested) {
                    state.workerRunning = false
                    return
                }
                val descriptor = state.desired
                if (descriptor == null) {
                    state.workerRunning = false
                    return
                }
                state.generation to descriptor
            }
            // Any failure, including integrity mismatches and stale-generation commits, is logged,
            // and the loop goes on to the rerun check rather than retrying the same generation.
            try {
                syncModel(model, target.second, target.first)
            } catch (throwable: Throwable) {
                logger(
                    "model=${model.key},action=syncFailed,version=${target.second.version}," +
                        "error=${throwable::class.java.simpleName},reason=${throwable.message.orEmpty()}"
                )
            }
            val shouldRunAgain = synchronized(state) {
                // Example: a pass starts at generation 3, and a publish during the install bumps
                // it to 4. This check then sees 4 != 3 and runs another pass for the new
                // descriptor.
                if (!state.requested || state.generation == target.first) {
                    state.workerRunning = false
                    false
                } else {
                    true
                }
            }
            if (!shouldRunAgain) return
        }
    }

    /**
     * Brings the on-disk install in line with the descriptor. It tries, in order, the
     * already-current version, a verified copy of the legacy directory, and then download and
     * extraction. generation ties the staging names and the final commit to the config that
     * started this pass.
     */
    private fun syncModel(
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor,
        generation: Long
    ) {
        // Restoring current.json and deleting leftover staging and download data must come before
        // the current record is read.
        recoverCurrentFile(model)
        cleanupInterrupted(model)
        val current = readCurrentRecord(model)
        // Version names are treated as immutable: a current install with this version but
        // different content stops the sync rather than being overwritten.
        if (current?.version == descriptor.version && !descriptor.matches(model, current.fingerprint)) {
            logger("model=${model.key},action=syncSkip,reason=immutableVersionChanged,version=${descriptor.version}")
            return
        }
        val currentVersionDir = current?.let { getVersionDirectory(model, it.version) }
        val currentInstallDescriptor = currentVersionDir?.let { readInstallDescriptor(it, model) }
        // The current install is reused only when its marker rebuilds to the same fingerprint and
        // API version and every file passes size and MD5. url is outside the fingerprint, so the
        // marker-derived url does not affect the comparison.
        if (
            current?.version == descriptor.version &&
            descriptor.matches(model, current.fingerprint) &&
            currentVersionDir != null &&
            currentInstallDescriptor != null &&
            currentInstallDescriptor.fingerprint == descriptor.fingerprint &&
            currentInstallDescriptor.modelApiVersion == descriptor.modelApiVersion &&
            validateInstallDirectory(currentVersionDir, descriptor, verifyMd5 = true) == null
        ) {
            // Nothing is installed; only legacy files and unleased old versions are removed.
            deleteModelFiles(model)
            pruneStaleVersions(model)
            logger("model=${model.key},action=syncReady,version=${descriptor.version},source=current")
            return
        }

        // Checked before the costly paths so a superseded generation does no copying or
        // downloading.
        if (!isDesiredCurrent(model, generation, descriptor)) return
        if (installLegacy(model, descriptor, generation)) {
            logger("model=${model.key},action=syncReady,version=${descriptor.version},source=legacy")
            return
        }

        // The archive name includes generation, for example v5.7.zip for version v5 at generation
        // 7, so passes for different generations never share a file.
        val downloadDirectory = File(getModelDirectory(model), "downloads").apply(::ensureDirectory)
        val archive = File(downloadDirectory, "${descriptor.version}.$generation.zip")
        deleteRecursively(archive)
        try {
            logger("model=${model.key},action=downloadStart,version=${descriptor.version}")
            // The client may return a file other than destination; whatever it returns is checked
            // for existence, exact size and MD5 before use.
            val downloaded = downloadClient.download(model, descriptor, archive, generation)
                ?: throw IOException("downloadReturnedNull")
            requireFile(downloaded)
            if (downloaded.length() != descriptor.archiveSize) {
                throw IOException("archiveSizeMismatch")
            }
            if (!fileMd5(downloaded).equals(descriptor.archiveMd5, ignoreCase = true)) {
                throw IOException("archiveMd5Mismatch")
            }

            // Staging lives under versions with an .__installing__. name, which cleanupInterrupted
            // and pruneStaleVersions recognise as unfinished.
            val staging = getInstallingDirectory(model, descriptor.version, generation)
            deleteRecursively(staging)
            ensureDirectory(staging)
            try {
                extractArchive(model, downloaded, staging, descriptor)
                writeInstallMarker(staging, model, descriptor)
                commitStaging(model, descriptor, generation, staging)
                logger("model=${model.key},action=downloadReady,version=${descriptor.version}")
            } finally {
                deleteRecursively(staging)
            }
        } finally {
            deleteRecursively(archive)
        }
    }

    /**
     * Installs from an existing unpacked copy at <tempRoot>/<directoryName>, whose files lack the
     * <directoryName>/ prefix that manifest paths carry. Returns false when the copy is missing or
     * fails full validation. A manifest path without the prefix throws instead, which fails the
     * whole sync pass.
     */
    private fun installLegacy(
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor,
        generation: Long
    ): Boolean {
        val source = File(tempRoot, model.directoryName)
        if (!source.isDirectory) return false
        val remappedDescriptor = descriptor.copy(
            files = descriptor.files.map { it.copy(path = stripModelPrefix(model, it.path)) }
        )
        // Passing an ignore set replaces the default. Only .unzip_complete is skipped here, so any
        // other unlisted file, including .install_complete, rejects the copy.
        val sourceError = validateInstallDirectory(
            source,
            remappedDescriptor,
            verifyMd5 = true,
            ignoredRelativeFiles = setOf(".unzip_complete")
        )
        if (sourceError != null) {
            logger("model=${model.key},action=legacyRejected,reason=$sourceError")
            return false
        }

        val staging = getInstallingDirectory(model, descriptor.version, generation)
        deleteRecursively(staging)
        ensureDirectory(staging)
        try {
            // Files are copied back under their full manifest paths, which places them in the
            // <directoryName> content subdirectory that acquireLease exposes.
            descriptor.files.forEach { file ->
                val legacyFile = resolveFile(source, stripModelPrefix(model, file.path))
                val target = resolveFile(staging, file.path)
                target.parentFile?.let(::ensureDirectory)
                FileInputStream(legacyFile).use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output)
                    }
                }
            }
            // The copies are hashed again, so the staging that gets committed is itself verified,
            // not only the source it came from.
            val validation = validateInstallDirectory(
                staging,
                descriptor,
                verifyMd5 = true
            )
            if (validation != null) {
                throw IOException("legacyCopyValidationFailed")
            }
            writeInstallMarker(staging, model, descriptor)
            commitStaging(model, descriptor, generation, staging)
            return true
        } finally {
            deleteRecursively(staging)
        }
    }

    /**
     * Detects an archive wrapped in another zip, meaning exactly one non-directory entry named
     * model.entryName. That entry is extracted next to the archive as <archive>.<entryName> and
     * returned; any other layout returns the archive unchanged. Size is capped both by the
     * declared entry size and by the bytes actually read.
     */
    private fun unwrapArchive(
        model: SupportedMediaModel,
        archive: File,
        descriptor: MediaModelDescriptor
    ): File {
        ZipFile(archive).use { zip ->
            val entries = zip.entries().toList()
            if (entries.size != 1) return archive
            val entry = entries.first()
            if (entry.isDirectory) return archive
            // The name is sanitized first, so an unsafe single-entry name throws rather than being
            // treated as an ordinary archive.
            val entryPath = sanitizeRelativePath(entry.name)
            if (entryPath != model.entryName) return archive
            val maxUnpackedSize = computeMaxUnpackedSize(descriptor)
            // ZipEntry.size is -1 when unknown, which passes here; the streaming count below still
            // enforces the cap.
            if (entry.size > maxUnpackedSize) {
                throw IOException("wrappedArchiveTooLarge")
            }
            val unwrapped = File(archive.parentFile, "${archive.name}.${model.entryName}")
            deleteRecursively(unwrapped)
            try {
                var copied = 0L
                zip.getInputStream(entry).use { input ->
                    BufferedOutputStream(unwrapped.outputStream()).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            copied += read
                            if (copied > maxUnpackedSize) {
                                throw IOException("wrappedArchiveTooLarge")
                            }
                            output.write(buffer, 0, read)
                        }
                    }
                }
                // A wrapped entry that yields no bytes is rejected rather than extracted as an
                // empty archive.
                if (copied <= 0L) {
                    throw IOException("wrappedArchiveEmpty")
                }
                logger(
                    "model=${model.key},action=wrappedArchiveResolved," +
                        "entry=${model.entryName},size=$copied"
                )
            } catch (throwable: Throwable) {
                deleteRecursively(unwrapped)
                throw throwable
            }
            return unwrapped
        }
    }

    /**
     * Extraction always works on the effective archive. A temporary unwrapped copy is deleted
     * afterwards even on failure, while the downloaded original is left to syncModel's cleanup.
     */
    private fun extractArchive(
        model: SupportedMediaModel,
        archive: File,
        staging: File,
        descriptor: MediaModelDescriptor
    ) {
        val effectiveArchive = unwrapArchive(model, archive, descriptor)
        try {
            extractAndVerify(effectiveArchive, staging, descriptor)
        } finally {
            if (effectiveArchive != archive) {
                deleteRecursively(effectiveArchive)
            }
        }
    }

    /**
     * Extracts only what the manifest allows into staging, checking each file's size and MD5 while
     * streaming. It then requires every manifest file to be present and revalidates the whole
     * directory.
     */
    private fun extractAndVerify(
        archive: File,
        staging: File,
        descriptor: MediaModelDescriptor
    ) {
        val files = descriptor.files.associateBy { it.path }
        // Every parent prefix of each manifest path is an allowed directory entry; for a/b/c.bin
        // that adds a and a/b.
        val directories = buildSet {
            files.keys.forEach { path ->
                var slash = path.indexOf('/')
                while (slash > 0) {
                    add(path.substring(0, slash))
                    slash = path.indexOf('/', slash + 1)
                }
            }
        }
        val seenEntries = mutableSetOf<String>()
        val seenFiles = mutableSetOf<String>()
        // Each allowed entry may appear once, so the count cannot legitimately exceed files plus
        // directories. For example, two files under m/ allow three entries.
        val maxEntries = files.size + directories.size
        var entries = 0

        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                entries += 1
                if (entries > maxEntries) throw IOException("tooManyZipEntries")
                // Zip directory names end in a slash, which sanitizeRelativePath would reject as
                // an empty component.
                val rawEntryName = if (entry.isDirectory) {
                    entry.name.trimEnd('/')
                } else {
                    entry.name
                }
                val path = sanitizeRelativePath(rawEntryName)
                // Duplicates are compared case-insensitively, so two entries differing only in
                // letter case are rejected too.
                if (!seenEntries.add(path.lowercase(Locale.US))) {
                    throw IllegalArgumentException("duplicateZipEntry:$path")
                }
                val target = resolveFile(staging, path)

                if (entry.isDirectory) {
                    // Directory entries are optional, but any that appear must be parents of
                    // manifest files.
                    if (path in directories) {
                        ensureDirectory(target)
                    } else {
                        throw IOException("unexpectedDirectory:$path")
                    }
                    zip.closeEntry()
                    continue
                }

                val expected = files[path] ?: throw IOException("unexpectedFile:$path")
                seenFiles += path
                target.parentFile?.let(::ensureDirectory)
                val digest = MessageDigest.getInstance("MD5")
                var copied = 0L
                BufferedOutputStream(target.outputStream()).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = zip.read(buffer)
                        if (read < 0) break
                        copied += read
                        // Stops as soon as a file exceeds its manifest size, so an oversized entry
                        // is cut off at that size rather than written out in full.
                        if (copied > expected.size) throw IOException("fileTooLarge:$path")
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                    }
                }
                if (copied != expected.size) throw IOException("fileSizeMismatch:$path")
                if (!digest.digest().toHexString().equals(expected.md5, ignoreCase = true)) {
                    throw IOException("fileMd5Mismatch:$path")
                }
                zip.closeEntry()
            }
        }

        // seenFiles holds only manifest paths, so any inequality means some were absent; the
        // message lists them.
        if (seenFiles != files.keys) {
            throw IOException("missingFiles:${(files.keys - seenFiles).joinToString()}")
        }
        // A final pass over what is actually on disk, including an MD5 rehash, before the marker
        // is written.
        validateInstallDirectory(staging, descriptor, verifyMd5 = true)?.let { errorCode ->
            throw IOException(errorCode)
        }
    }

    /**
     * Records the installed descriptor as JSON in .install_complete. The file's presence marks the
     * directory complete, and readInstallDescriptor rebuilds the descriptor from it.
     */
    private fun writeInstallMarker(
        directory: File,
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor
    ) {
        val root = JsonObject().apply {
            addProperty("model", model.key)
            addProperty("version", descriptor.version)
            addProperty("fingerprint", descriptor.fingerprint)
            addProperty("model_api_version", descriptor.modelApiVersion)
            addProperty("archive_size", descriptor.archiveSize)
            addProperty("archive_md5", descriptor.archiveMd5)
            val files = JsonArray()
            descriptor.files.forEach { file ->
                files.add(JsonObject().apply {
                    addProperty("path", file.path)
                    addProperty("size", file.size)
                    addProperty("md5", file.md5)
                })
            }
            add("files", files)
        }
        replaceFileText(File(directory, ".install_complete"), root.toString())
    }

    /**
     * Rebuilds a descriptor from a version directory's marker. It returns null when the marker is
     * absent, names another model, fails to parse, holds an invalid path or API version, or its
     * stored fingerprint matches neither accepted variant of the rebuilt fields. A marker without
     * model_api_version is read as the model's apiVersion.
     */
    private fun readInstallDescriptor(
        directory: File,
        expectedModel: SupportedMediaModel
    ): MediaModelDescriptor? {
        val marker = File(directory, ".install_complete")
        if (!marker.isFile) return null
        return try {
            val root = JsonParser.parseString(marker.readText()).asJsonObject
            if (root.get("model")?.asString != expectedModel.key) return null
            val version = root.get("version").asString
            val modelApiVersion = root.get("model_api_version")?.asInt
                ?: expectedModel.apiVersion
            if (modelApiVersion <= 0) {
                throw IllegalArgumentException("invalidModelApiVersion")
            }
            val files = root.getAsJsonArray("files").map { element ->
                val item = element.asJsonObject
                MediaModelFileDescriptor(
                    path = sanitizeRelativePath(item.get("path").asString),
                    size = item.get("size").asLong,
                    md5 = item.get("md5").asString
                )
            }
            val descriptor = MediaModelDescriptor(
                version = version,
                url = "https://installed.invalid/$version.zip",
                archiveSize = root.get("archive_size").asLong,
                archiveMd5 = root.get("archive_md5").asString,
                files = files,
                modelApiVersion = modelApiVersion
            )
            // The fingerprint is recomputed from the stored fields rather than taken as stored, so
            // an edited file list or hash breaks the match.
            if (descriptor.matches(expectedModel, root.get("fingerprint").asString)) {
                descriptor
            } else {
                null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Removes the leading <directoryName>/ from a manifest path. For example, with directoryName
     * m, m/a.bin becomes a.bin, while m/ alone or x/a.bin throws.
     */
    private fun stripModelPrefix(model: SupportedMediaModel, manifestPath: String): String {
        val prefix = "${model.directoryName}/"
        require(manifestPath.startsWith(prefix) && manifestPath.length > prefix.length) {
            "fileOutsideModelRoot:$manifestPath"
        }
        return manifestPath.substringAfter(prefix)
    }

    /**
     * Moves staging into versions/<version> and points current.json at it. All checks and renames
     * run under the state monitor that acquireLease also holds. They throw IOException when the
     * generation is stale, the version's content changed, or the target version is leased.
     */
    private fun commitStaging(
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor,
        generation: Long,
        staging: File
    ) {
        val state = getSyncState(model)
        val target = getVersionDirectory(model, descriptor.version)
        // The moved-aside name contains .__installing__., so a copy left by an interrupted commit
        // is removed by cleanupInterrupted on the next pass.
        val moveAside = File(
            requireNotNull(target.parentFile),
            "${descriptor.version}.__installing__.$generation.replaced"
        )
        deleteRecursively(moveAside)
        try {
            synchronized(state) {
                if (!(
                        state.requested &&
                            state.generation == generation &&
                            state.desired?.cacheKey == descriptor.cacheKey
                        )
                ) {
                    throw IOException("staleGeneration")
                }
                // Re-read under the monitor, since current.json may have changed since syncModel
                // first read it.
                val existingCurrent = readCurrentRecord(model)
                if (
                    existingCurrent?.version == descriptor.version &&
                    !descriptor.matches(model, existingCurrent.fingerprint)
                ) {
                    throw IOException("immutableVersionChanged")
                }
                // A leased directory is in callers' hands, so replacing it is refused rather than
                // moved aside.
                if (isVersionLeased(model, state, descriptor)) {
                    throw IOException("targetVersionInUse")
                }
                target.parentFile?.let(::ensureDirectory)
                val targetExisted = target.exists()
                if (targetExisted && !target.renameTo(moveAside)) {
                    throw IOException("versionMoveAsideFailed")
                }
                // If the staging rename fails, the previous directory is moved back before failure
                // is reported.
                if (!staging.renameTo(target)) {
                    if (targetExisted && !moveAside.renameTo(target)) {
                        throw IOException("versionRenameFailedAndRestoreFailed")
                    }
                    throw IOException("versionRenameFailed")
                }
                // current.json is updated only after the new directory is in place.
                writeCurrentRecord(
                    model,
                    CurrentRecord(
                        version = descriptor.version,
                        fingerprint = descriptor.fingerprint
                    )
                )
            }
        } finally {
            // The old copy that was moved aside is discarded whether or not the commit succeeded.
            deleteRecursively(moveAside)
        }

        // Cleanup runs outside the monitor once the new version is current.
        deleteModelFiles(model)
        pruneStaleVersions(model)
    }

    /**
     * Applies a snapshot by revision. A lower revision is ignored as stale, and an equal revision
     * carrying a different descriptor is ignored as a collision. A higher revision is adopted,
     * bumping generation only when cacheKey changes. Example: at revision 5, a snapshot at 6 with
     * a new url bumps generation, while one at 6 with the same descriptor only advances the
     * revision.
     */
    private fun publishConfig(
        model: SupportedMediaModel,
        snapshot: MediaModelConfigSnapshot,
        source: String
    ): ConfigPublishResult {
        val state = getSyncState(model)
        var ignoredReason: String? = null
        var appliedRevision = 0L
        val result = synchronized(state) {
            appliedRevision = state.configRevision
            ignoredReason = when {
                snapshot.revision < state.configRevision -> "staleRevision"
                snapshot.revision == state.configRevision &&
                    state.desired?.cacheKey != snapshot.descriptor?.cacheKey -> "revisionCollision"
                else -> {
                    if (snapshot.revision > state.configRevision) {
                        state.configRevision = snapshot.revision
                        state.configRevision.also { appliedRevision = it }
                        // A null descriptor counts as a change too, so an absent or incompatible
                        // config clears the target and invalidates running work.
                        if (state.desired?.cacheKey != snapshot.descriptor?.cacheKey) {
                            state.generation += 1
                            state.desired = snapshot.descriptor
                        }
                    }
                    null
                }
            }
            // Computed even when the snapshot was ignored, so a stale refresh can still start a
            // worker for the descriptor already held.
            val schedule = state.requested &&
                state.desired != null &&
                !state.workerRunning
            if (schedule) {
                state.workerRunning = true
            }
            ConfigPublishResult(
                desiredAvailable = state.desired != null,
                scheduleWorker = schedule
            )
        }
        // Logged after the monitor is released.
        ignoredReason?.let { reason ->
            logger(
                "model=${model.key},action=configIgnored,source=$source," +
                    "reason=$reason,revision=${snapshot.revision},appliedRevision=$appliedRevision"
            )
        }
        return result
    }

    /**
     * The same staleness rule commitStaging applies, checked early so superseded work stops before
     * copying or downloading.
     */
    private fun isDesiredCurrent(
        model: SupportedMediaModel,
        generation: Long,
        descriptor: MediaModelDescriptor
    ): Boolean {
        val state = getSyncState(model)
        return synchronized(state) {
            state.requested &&
                state.generation == generation &&
                state.desired?.cacheKey == descriptor.cacheKey
        }
    }

    private fun leaseKey(version: String, fingerprint: String): String {
        return "$version|$fingerprint"
    }

    /**
     * Checks in order that current.json exists, and that its version directory has a valid marker
     * matching the record's version and fingerprint. It also checks that the API version is
     * supported, that files match by size without rehashing MD5, and that the content subdirectory
     * exists. The first failing check becomes the reason, and any exception yields
     * storageException.
     */
    private fun resolveInstalled(model: SupportedMediaModel): InstalledModelResolution {
        return try {
            val current = readCurrentRecord(model)
                ?: return InstalledModelResolution(reason = "currentMissing")
            val directory = getVersionDirectory(model, current.version)
            val installDescriptor = readInstallDescriptor(directory, model)
                ?: return InstalledModelResolution(version = current.version, reason = "installMarkerInvalid")
            if (
                installDescriptor.version != current.version ||
                !installDescriptor.matches(model, current.fingerprint)
            ) {
                return InstalledModelResolution(version = current.version, reason = "currentMarkerMismatch")
            }
            if (!installDescriptor.matchesApiVersion(model)) {
                return InstalledModelResolution(
                    version = current.version,
                    reason = "modelApiIncompatible",
                    detail = "actual=${installDescriptor.modelApiVersion},required=${model.requiredApiVersion}"
                )
            }
            validateInstallDirectory(directory, installDescriptor, verifyMd5 = false)?.let { errorCode ->
                return InstalledModelResolution(
                    version = current.version,
                    reason = "directoryInvalid",
                    detail = errorCode
                )
            }
            val contentDirectory = getContentDirectory(model, directory)
            if (!contentDirectory.isDirectory) {
                return InstalledModelResolution(
                    version = current.version,
                    reason = "directoryInvalid",
                    detail = "contentDirectoryMissing"
                )
            }
            InstalledModelResolution(
                installed = InstalledModel(
                    current = current,
                    contentDirectory = contentDirectory
                ),
                version = current.version,
                reason = "ready"
            )
        } catch (throwable: Throwable) {
            InstalledModelResolution(
                reason = "storageException",
                detail = throwable::class.java.simpleName
            )
        }
    }

    /**
     * Drops one count for the key, removing the entry at zero, then queues pruning so a version
     * that lost its last lease can be deleted. An unknown key returns without pruning.
     */
    private fun releaseLease(model: SupportedMediaModel, leaseKey: String) {
        val state = getSyncState(model)
        synchronized(state) {
            val count = state.leases[leaseKey] ?: return
            if (count <= 1) {
                state.leases.remove(leaseKey)
            } else {
                state.leases[leaseKey] = count - 1
            }
        }
        getSerialExecutor(model).submit(
            { pruneStaleVersions(model) },
            { logger("model=${model.key},action=cleanupRejected") }
        )
    }

    /**
     * Restores a backup first, so an interrupted write is repaired before reading; returns null
     * when the file is missing or malformed.
     */
    private fun readCurrentRecord(model: SupportedMediaModel): CurrentRecord? {
        recoverCurrentFile(model)
        val currentFile = File(getModelDirectory(model), "current.json")
        if (!currentFile.isFile) return null
        return try {
            val root = JsonParser.parseString(currentFile.readText()).asJsonObject
            CurrentRecord(
                version = root.get("version").asString,
                fingerprint = root.get("fingerprint").asString
            )
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Replaces current.json through a tmp file and a backup. The old file becomes the backup, tmp
     * is promoted, and the backup is restored if promotion fails. An interruption between those
     * renames leaves only the backup, which recoverCurrentFile restores.
     */
    private fun writeCurrentRecord(model: SupportedMediaModel, record: CurrentRecord) {
        val root = JsonObject().apply {
            addProperty("version", record.version)
            addProperty("fingerprint", record.fingerprint)
        }
        val directory = getModelDirectory(model).apply(::ensureDirectory)
        val current = File(directory, "current.json")
        val backup = File(directory, "current.json.backup")
        val temporary = File(directory, "current.json.tmp")
        deleteRecursively(temporary)
        temporary.writeText(root.toString())
        deleteRecursively(backup)
        if (current.exists() && !current.renameTo(backup)) {
            throw IOException("currentBackupFailed")
        }
        if (!temporary.renameTo(current)) {
            if (backup.exists()) {
                backup.renameTo(current)
            }
            throw IOException("currentPromoteFailed")
        }
        deleteRecursively(backup)
    }

    /**
     * A leftover tmp is never promoted; it is simply discarded.
     */
    private fun recoverCurrentFile(model: SupportedMediaModel) {
        val directory = getModelDirectory(model)
        val current = File(directory, "current.json")
        val backup = File(directory, "current.json.backup")
        if (!current.exists() && backup.isFile) {
            backup.renameTo(current)
        }
        deleteRecursively(File(directory, "current.json.tmp"))
    }

    /**
     * Removes unfinished staging and moved-aside directories, which are all named with
     * .__installing__., and the whole downloads directory. syncModel calls it before each install
     * attempt.
     */
    private fun cleanupInterrupted(model: SupportedMediaModel) {
        File(getModelDirectory(model), "versions")
            .listFiles()
            ?.filter { it.name.contains(".__installing__.") }
            ?.forEach(::deleteRecursively)
        deleteRecursively(File(getModelDirectory(model), "downloads"))
    }

    /**
     * Deletes every version directory except the current one, unfinished ones, and any whose
     * marker matches a leased version. A directory whose marker cannot be read is never treated as
     * leased and is deleted.
     */
    private fun pruneStaleVersions(model: SupportedMediaModel) {
        val current = readCurrentRecord(model)
        val versionsRoot = File(getModelDirectory(model), "versions")
        val state = getSyncState(model)
        versionsRoot.listFiles()
            ?.filter { it.isDirectory && it.name != current?.version && !it.name.contains(".__installing__.") }
            ?.forEach { directory ->
                val descriptor = readInstallDescriptor(directory, model)
                // Only the lease check is guarded; the deletion itself happens outside the
                // monitor.
                val leased = synchronized(state) {
                    descriptor != null && isVersionLeased(model, state, descriptor)
                }
                if (!leased) deleteRecursively(directory)
            }
    }

    /**
     * True when a lease is counted under the full fingerprint, or, when the descriptor's API
     * version equals model.apiVersion, under the fingerprint without the API version.
     */
    private fun isVersionLeased(
        model: SupportedMediaModel,
        state: SyncState,
        descriptor: MediaModelDescriptor
    ): Boolean {
        if ((state.leases[leaseKey(descriptor.version, descriptor.fingerprint)] ?: 0) > 0) {
            return true
        }
        return descriptor.modelApiVersion == model.apiVersion &&
            (state.leases[leaseKey(descriptor.version, descriptor.fingerprintWithoutApiVersion)] ?: 0) > 0
    }

    /**
     * Returns null when the directory holds exactly the manifest's regular files, apart from
     * ignoredRelativeFiles, with matching sizes and, if asked, matching MD5s. Otherwise it returns
     * the first error code, for example manifestMismatch:missing=a.bin,extra=b.bin. Subdirectories
     * are walked but not counted.
     */
    private fun validateInstallDirectory(
        directory: File,
        descriptor: MediaModelDescriptor,
        verifyMd5: Boolean,
        ignoredRelativeFiles: Set<String> = setOf(".install_complete")
    ): String? {
        if (!directory.isDirectory) return "modelDirectoryMissing"
        val expected = descriptor.files.associateBy { it.path }
        val actual = mutableSetOf<String>()
        val directoryPath = directory.canonicalPath.let {
            if (it.endsWith(File.separator)) it else it + File.separator
        }
        directory.walkTopDown().forEach { item ->
            if (item == directory) return@forEach
            if (item.isDirectory) return@forEach
            if (!item.canonicalPath.startsWith(directoryPath)) {
                return "pathEscapesRoot:${item.name}"
            }
            // invariantSeparatorsPath uses / on every platform, so it compares directly with
            // manifest paths.
            val relativePath = item.relativeTo(directory).invariantSeparatorsPath
            if (relativePath in ignoredRelativeFiles) return@forEach
            if (!item.isFile) {
                return "nonRegularFile:$relativePath"
            }
            actual += relativePath
        }
        if (actual != expected.keys) {
            return "manifestMismatch:missing=${(expected.keys - actual).joinToString()},extra=${(actual - expected.keys).joinToString()}"
        }
        // A second pass over the manifest resolves each path under the canonical root, so a file
        // reached through a link fails here.
        descriptor.files.forEach { file ->
            val target = try {
                resolveFile(directory, file.path)
            } catch (_: Throwable) {
                return "invalidPath:${file.path}"
            }
            if (!target.isFile) {
                return "fileMissing:${file.path}"
            }
            if (target.length() != file.size) {
                return "fileSizeMismatch:${file.path}"
            }
            if (verifyMd5 && !fileMd5(target).equals(file.md5, ignoreCase = true)) {
                return "fileMd5Mismatch:${file.path}"
            }
        }
        return null
    }

    /**
     * Clears the legacy unpacked directory and the model's entry-named file from tempRoot once a
     * version is ready.
     */
    private fun deleteModelFiles(model: SupportedMediaModel) {
        deleteRecursively(File(tempRoot, model.directoryName))
        deleteRecursively(File(tempRoot, model.entryName))
    }

    // Limit for a wrapped archive: the larger of archive size and unpacked total, plus 1 MiB.
    private fun computeMaxUnpackedSize(descriptor: MediaModelDescriptor): Long {
        // The sum saturates at Long.MAX_VALUE instead of wrapping. Example: a 10 MiB archive with
        // 30 MiB of files gives a limit of 31 MiB.
        val unpackedFileTotal = descriptor.files.fold(0L) { total, file ->
            if (total > Long.MAX_VALUE - file.size) Long.MAX_VALUE else total + file.size
        }
        val base = maxOf(descriptor.archiveSize, unpackedFileTotal)
        return if (base > Long.MAX_VALUE - 1024L * 1024L) Long.MAX_VALUE else base + 1024L * 1024L
    }

    /**
     * Returns the descriptor only when matchesApiVersion holds. Otherwise it logs under the given
     * action and returns null, which publishConfig treats as no desired descriptor. A null input
     * returns null without logging.
     */
    private fun checkModelApi(
        model: SupportedMediaModel,
        descriptor: MediaModelDescriptor?,
        action: String
    ): MediaModelDescriptor? {
        descriptor ?: return null
        if (!descriptor.matchesApiVersion(model)) {
            logger(
                "model=${model.key},action=$action," +
                    "reason=modelApiIncompatible,actual=${descriptor.modelApiVersion}," +
                    "required=${model.requiredApiVersion}"
            )
            return null
        }
        return descriptor
    }

    /**
     * Per-model layout: <modelsRoot>/<key>/ holds current.json, downloads/ and
     * versions/<version>/<directoryName>/.
     */
    private fun getModelDirectory(model: SupportedMediaModel): File {
        return File(modelsRoot, model.key)
    }

    private fun getVersionDirectory(model: SupportedMediaModel, version: String): File {
        return File(File(getModelDirectory(model), "versions"), version)
    }

    private fun getContentDirectory(
        model: SupportedMediaModel,
        versionDirectory: File
    ): File {
        return File(versionDirectory, model.directoryName)
    }

    private fun getInstallingDirectory(
        model: SupportedMediaModel,
        version: String,
        generation: Long
    ): File {
        // The name <version>.__installing__.<generation> is what the .__installing__. filters in
        // cleanupInterrupted and pruneStaleVersions match.
        return File(
            File(getModelDirectory(model), "versions"),
            "$version.__installing__.$generation"
        )
    }

    private data class InstalledModel(
        val current: CurrentRecord,
        val contentDirectory: File
    )

    private data class ConfigPublishResult(
        val desiredAvailable: Boolean,
        val scheduleWorker: Boolean
    )

    /**
     * The empty default version and detail keep rejection logs uniform when a check fails before
     * those values are known.
     */
    private data class InstalledModelResolution(
        val installed: InstalledModel? = null,
        val version: String = "",
        val reason: String,
        val detail: String = ""
    )

    private data class CurrentRecord(
        val version: String,
        val fingerprint: String
    )

    /**
     * Mutable per-model state, guarded by synchronizing on the instance itself. generation counts
     * descriptor changes and interest drops, and configRevision starts at Long.MIN_VALUE so the
     * first snapshot above that value is adopted. workerRunning stays true from the reservation in
     * publishConfig until the loop exits or submission is rejected. leases maps
     * version|fingerprint to open lease counts.
     */
    private data class SyncState(
        var generation: Long = 0L,
        var configRevision: Long = Long.MIN_VALUE,
        var desired: MediaModelDescriptor? = null,
        var requested: Boolean = false,
        var workerRunning: Boolean = false,
        val leases: MutableMap<String, Int> = HashMap<String, Int>()
    )

    /**
     * The process-wide instance is created lazily on the first getInstance call.
     */
    companion object {
        private val instanceLazy: Lazy<MediaModelManager> = lazy {
            createInstance()
        }

        @JvmStatic
        fun getInstance(): MediaModelManager {
            return resolveSingleton()
        }

        private fun resolveSingleton(): MediaModelManager {
            return instanceLazy.value
        }

        /**
         * The pool has one thread per supported model.
         */
        private fun createInstance(): MediaModelManager {
            return MediaModelManager(
                directoryProvider = ::createDirectories,
                configProvider = MediaModelCloudConfig::getConfigSnapshot,
                downloadClient = MediaModelDownloadClient(::downloadArchive),
                ioExecutor = Executors.newFixedThreadPool(
                    SupportedMediaModel.entries.size,
                    ::newDownloadThread
                ),
                logger = ::logToLogManager
            )
        }

        /**
         * Both roots live under the app's files directory.
         */
        private fun createDirectories(): MediaModelDirectories {
            val base = AppEnvLite.getContext().filesDir
            return MediaModelDirectories(
                rootDirectory = File(base, "media_models"),
                legacyRootDirectory = File(base, "dyload")
            )
        }

        /**
         * Blocks until the downloader finishes; the task key includes the model key and
         * generation, so keys differ across models and generations.
         */
        private fun downloadArchive(
            model: SupportedMediaModel,
            descriptor: MediaModelDescriptor,
            destination: File,
            generation: Long
        ): File? {
            destination.parentFile?.let(::ensureDirectory)
            return PreDownloadManager.getInstance().getDownloader().downloadSync(
                destination, // 目标保存路径
                "media_model_${model.key}_$generation",
                descriptor.url, // 线上地址
                null,
                null
            )
        }

        private fun newDownloadThread(runnable: Runnable): Thread {
            return Thread(runnable, "MediaModelDownload")
        }

        private fun logToLogManager(message: String) {
            LogManagerLite.getInstance().log("MediaModelManager", message)
        }
    }
}
