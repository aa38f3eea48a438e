/*
 * Keeps a size-capped disk cache of game packages under the disk root, split into staging,
 * packages, lkg and leases directories. installPackage first tries to reuse a verified install and
 * evicts it on hash, format or integrity errors. Otherwise it reserves a staging directory,
 * downloads and unpacks the archive there, and moves the payload to
 * packages/<gameId>/<version>/<archive sha256>. Installed handles hold shared leases, while
 * eviction and cleanup need non-shared ones, so packages in use are skipped. Last-known-good
 * pointers in lkg are rechecked against the signed catalog on load, and space is reclaimed
 * oldest-touched first.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.GamePackageTransport
import com.bralefen.game.sdk.SdkError
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * quotaBytes defaults to 256 MiB (268,435,456 bytes) and bounds usedBytes plus a pending
 * reservation. availableBytes is a function, so every space check reads a fresh value, and it can
 * be replaced.
 */
internal class PackageStore(
    private val disk: ContentDisk,
    private val catalogs: CatalogRepository?,
    private val quotaBytes: Long = 256L * 1024 * 1024,
    private val availableBytes: () -> Long = { disk.root.usableSpace },
) {
    private val stagingDir = File(disk.root, "staging")
    private val packagesDir = File(disk.root, "packages")
    private val lkgDir = File(disk.root, "lkg")
    private val leasesDir = File(disk.root, "leases")

    // Returns null when no pointer exists for the game, or when openInstalled finds no ready
    // package for the selection the pointer names.
    fun openLastKnownGood(gameId: String, token: OperationToken): Installed? {
        val selection = disk.runExclusive(token) { loadLkgSelection(gameId) } ?: return null
        return openInstalled(selection, token)
    }

    fun markLastKnownGood(installed: Installed, token: OperationToken) {
        disk.runExclusive(token) { writeLkgPointer(installed, token) }
    }

    // The state callback is given DOWNLOADING with byte progress, then VERIFYING and INSTALLING,
    // both with current and total equal to the artifact size.
    fun installPackage(
        selection: CatalogPolicy.Selection,
        transport: GamePackageTransport,
        token: OperationToken,
        state: (state: ContentState, current: Long, total: Long) -> Unit,
    ): Installed = ContentDisk.runGuarded { acquirePackage(token, selection, transport, state) }

    private fun acquirePackage(
        token: OperationToken,
        selection: CatalogPolicy.Selection,
        transport: GamePackageTransport,
        state: (state: ContentState, current: Long, total: Long) -> Unit,
    ): Installed {
        token.throwIfCancelled()
        // The channel check comes before any disk work, so a selection on the wrong channel leaves
        // the store untouched.
        selection.checkChannel(catalogs?.channel)
        disk.runExclusive(token) { prepareStore() }
        try {
            // Fast path: a package that is already ready and passes verification is returned
            // without downloading.
            openInstalled(selection, token)?.let { return it }
        } catch (error: SdkError) {
            token.throwIfCancelled()
            // Cancellation is checked first, so a cancelled open is not treated as corruption.
            // Only these three codes lead to eviction; every other error propagates.
            if (error.code !in setOf(SdkError.Code.ARCHIVE_HASH, SdkError.Code.PACKAGE_FORMAT, SdkError.Code.PACKAGE_INTEGRITY)) throw error
            disk.runExclusive(token) { evictBrokenPackage(selection, error, token) }
        }
        // The reservation is made after any eviction, so the space the broken package freed counts
        // toward it.
        val operation = disk.runExclusive(token) { openOperation(selection, token) }
        try {
            state(ContentState.DOWNLOADING, 0, selection.artifact.size)
            token.throwIfCancelled()
            val archive = File(operation.payloadDir, "archive.zip")
            try {
                // Only Cancelable transports are also given the token. Both branches route
                // progress through reportDownloadProgress, which can abort the download by
                // throwing.
                if (transport is GamePackageTransport.Cancelable) {
                    transport.download(
                        selection.artifact.url,
                        selection.artifact.size,
                        archive,
                        GamePackageTransport.Progress { current, total -> reportDownloadProgress(token, selection, state, current, total) },
                        token,
                    )
                } else {
                    transport.download(
                        selection.artifact.url,
                        selection.artifact.size,
                        archive,
                        GamePackageTransport.Progress { current, total -> reportDownloadProgress(token, selection, state, current, total) },
                    )
                }
            } catch (error: IOException) {
                // If the token was cancelled meanwhile, the cancellation is thrown instead of the
                // network error.
                token.throwIfCancelled()
                throw SdkError(SdkError.Code.NETWORK, "Game package download failed", true, error)
            }
            token.throwIfCancelled()
            state(ContentState.VERIFYING, selection.artifact.size, selection.artifact.size)
            token.throwIfCancelled()
            val manifest = PackageArchive.install(
                archive = archive,
                destination = File(operation.payloadDir, "content"),
                game = selection.game,
                runtimeApi = selection.runtimeApiVersion,
                cancellation = token,
                direct = selection.isDirect,
            )
            state(ContentState.INSTALLING, selection.artifact.size, selection.artifact.size)
            token.throwIfCancelled()
            // finalizeInstall returns null when the target already exists. The package another
            // install put there is then opened; if it is not ready either, a storage error is
            // raised.
            return disk.runExclusive(token) { finalizeInstall(selection, operation, manifest, token) }
                ?: openInstalled(selection, token)
                ?: throw ContentDisk.storageError("Concurrent package install did not complete")
        } finally {
            // The staging directory is removed and its lock released whether the install succeeds
            // or fails; after a success the payload has already moved out. This call is not passed
            // the token.
            disk.runExclusive { finishOperation(operation) }
        }
    }

    private fun prepareStore() {
        ensureDirectories()
        removeStaleEntries()
    }

    // A non-shared lease is needed to delete the package. If another holder has it leased, the
    // original error is rethrown and the files are kept.
    private fun evictBrokenPackage(selection: CatalogPolicy.Selection, error: SdkError, token: OperationToken) {
        val lease = acquireLease(packageDirectory(selection), shared = false) ?: throw error
        lease.use {
            token.throwIfCancelled()
            disk.deleteTree(packageDirectory(selection))
        }
    }

    private fun openOperation(selection: CatalogPolicy.Selection, token: OperationToken): Operation = reserveOperation(selection, token)

    // For an artifact of 1000 bytes, progress (1200, 1000) or (500, 900) fails with
    // PACKAGE_INTEGRITY before the callback sees it.
    private fun reportDownloadProgress(
        token: OperationToken,
        selection: CatalogPolicy.Selection,
        state: (state: ContentState, current: Long, total: Long) -> Unit,
        current: Long,
        total: Long,
    ) {
        token.throwIfCancelled()
        if (current !in 0..selection.artifact.size || total != selection.artifact.size) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Transport reported invalid package progress")
        }
        state(ContentState.DOWNLOADING, current, total)
        token.throwIfCancelled()
    }

    // The receipt is written inside the payload before the move, and "ready" only after it.
    // "ready" is the commit marker: acquireReadyLease ignores directories without it, and
    // removeStaleEntries deletes them when unleased.
    private fun finalizeInstall(
        selection: CatalogPolicy.Selection,
        operation: Operation,
        manifest: GameManifest,
        token: OperationToken,
    ): Installed? {
        val target = packageDirectory(selection)
        // The first call creates packages/<gameId> and the second packages/<gameId>/<version>, so
        // the move has an existing parent.
        disk.ensureDirectory(target.parentFile!!.parentFile!!)
        disk.ensureDirectory(target.parentFile!!)
        if (target.exists()) return null
        // Direct selections record the artifact hash. Catalog selections record the hash of the
        // verified catalog payload.
        val hash = if (selection.isDirect) selection.artifact.sha256 else ContentDisk.sha256Hex(selection.verified.payload)
        disk.writeAtomically(File(operation.payloadDir, "receipt.json"), receiptBytes(hash, selection.isDirect), token)
        disk.moveEntry(operation.payloadDir, target, token)
        disk.writeAtomically(File(target, "ready"), receiptBytes(hash, selection.isDirect), token)
        // The shared lease is taken before returning. If a cancellation follows, the lease is
        // closed so it is not left held.
        val lease = acquireLease(target, shared = true) ?: throw ContentDisk.storageError("Cannot lease installed package")
        try {
            token.throwIfCancelled()
            return Installed(selection, target, manifest, lease)
        } catch (error: Throwable) {
            lease.close()
            throw error
        }
    }

    // The lease is closed even when deleting the tree throws.
    private fun finishOperation(operation: Operation) {
        try {
            disk.deleteTree(operation.directory)
        } finally {
            operation.lease.close()
        }
    }

    // Receipt and ready marker are written with these same bytes, and acquireReadyLease compares
    // them byte for byte.
    private fun receiptBytes(hash: String, direct: Boolean): ByteArray =
        """{"schemaVersion":1,"${if (direct) "resourceSha256" else "catalogSha256"}":"$hash"}""".toByteArray(Charsets.UTF_8)

    // Needs a non-null catalog repository and reads at most 1024 bytes of the pointer. The pointer
    // must have schemaVersion 1 and all four keys. It is accepted only if the catalog it names,
    // loaded by hash, is on the current channel and selects the same version and archive hash.
    private fun loadLkgSelection(gameId: String): CatalogPolicy.Selection? {
        ensureDirectories()
        val pointer = File(lkgDir, requireNotNull(catalogs).gameFileName(requireSafeId(gameId)))
        if (!pointer.exists()) return null
        val object_ = ContentJson.parse(disk.readMetadata(pointer, 1024), SdkError.Code.PACKAGE_INTEGRITY)
        object_.requireKeys(setOf("schemaVersion", "catalogSha256", "version", "archiveSha256"))
        object_.longInRange("schemaVersion", 1, 1)
        val verified = requireNotNull(catalogs).loadByHash(object_.string("catalogSha256"))
        CatalogPolicy.checkChannel(verified, requireNotNull(catalogs).channel)
        val selection = CatalogPolicy.select(verified, gameId)
        if (selection.game.version != object_.string("version") ||
            selection.artifact.sha256 != object_.string("archiveSha256")
        ) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "LKG pointer differs from signed catalog")
        }
        return selection
    }

    // Direct selections get no pointer. The JSON fields are exactly the ones loadLkgSelection
    // requires.
    private fun writeLkgPointer(installed: Installed, token: OperationToken) {
        installed.ensureOpen()
        token.throwIfCancelled()
        val selection = installed.selection
        if (selection.isDirect) return
        val bytes = """{"schemaVersion":1,"catalogSha256":"${ContentDisk.sha256Hex(selection.verified.payload)}","version":"${selection.game.version}","archiveSha256":"${selection.artifact.sha256}"}"""
            .toByteArray(Charsets.UTF_8)
        selection.checkChannel(catalogs?.channel)
        disk.writeAtomically(File(lkgDir, requireNotNull(catalogs).gameFileName(requireSafeId(selection.game.gameId))), bytes, token)
    }

    // The ready lease is taken under runExclusive, but archive verification runs outside it. The
    // lease is closed on any failure, so the caller owns it only through the returned Installed.
    private fun openInstalled(selection: CatalogPolicy.Selection, token: OperationToken): Installed? {
        val directory = packageDirectory(selection)
        val lease = disk.runExclusive(token) { acquireReadyLease(directory, selection) } ?: return null
        try {
            val manifest = PackageArchive.verifyInstalled(
                File(directory, "archive.zip"),
                File(directory, "content"),
                selection.game,
                selection.runtimeApiVersion,
                token,
                direct = selection.isDirect,
            )
            // Refreshing the ready marker's modification time marks this package as recently used
            // for reclaimLocked.
            disk.runExclusive(token) { touchReadyMarker(token, directory) }
            return Installed(selection, directory, manifest, lease)
        } catch (error: Throwable) {
            lease.close()
            throw error
        }
    }

    // Returns null when the directory or "ready" is missing. It throws when the marker and receipt
    // differ, the schema is not 1, or the recorded hash fails the sha256 pattern. If a non-shared
    // lease is held elsewhere, the shared lease fails with a storage error.
    private fun acquireReadyLease(directory: File, selection: CatalogPolicy.Selection): ContentDisk.Lease? {
        if (!directory.exists() || !File(directory, "ready").exists()) return null
        val ready = disk.readMetadata(File(directory, "ready"), 1024)
        val receipt = disk.readMetadata(File(directory, "receipt.json"), 1024)
        if (!ready.contentEquals(receipt)) throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package ready marker differs from receipt")
        val object_ = ContentJson.parse(receipt, SdkError.Code.PACKAGE_INTEGRITY)
        val keyName = if (selection.isDirect) "resourceSha256" else "catalogSha256"
        object_.requireKeys(setOf("schemaVersion", keyName))
        object_.longInRange("schemaVersion", 1, 1)
        if (!CatalogModels.sha256Pattern.matches(object_.string(keyName))) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Invalid install receipt")
        }
        selection.checkChannel(catalogs?.channel)
        return acquireLease(directory, shared = true)
            ?: throw ContentDisk.storageError("Package is in use by another operation")
    }

    private fun touchReadyMarker(token: OperationToken, directory: File) {
        token.throwIfCancelled()
        // setLastModified reports failure by returning false, so that result is turned into a
        // storage error.
        if (!File(directory, "ready").setLastModified(System.currentTimeMillis())) throw ContentDisk.storageError("Cannot update package access time")
    }

    // Staging entries that are not directories, or whose canonical path differs from their
    // absolute path, are deleted without checking any lock.
    private fun removeStaleEntries() {
        disk.listEntries(stagingDir).forEach { entry ->
            if (!entry.isDirectory || entry.canonicalFile != entry.absoluteFile) {
                disk.deleteTree(entry)
                return@forEach
            }
            // Only staging directories whose operation lock is free are abandoned.
            disk.tryLease(File(entry, "operation.lock"))?.use { disk.deleteTree(entry) }
        }
        // Package directories without "ready" are deleted only when a non-shared lease is free.
        // Ready packages lose only their ".tmp-" leftovers.
        listPackageEntries().forEach { directory ->
            if (!File(directory, "ready").exists()) {
                acquireLease(directory, shared = false)?.use { disk.deleteTree(directory) }
                return@forEach
            }
            disk.listEntries(directory).filter { it.name.startsWith(".tmp-") }.forEach(disk::deleteTree)
        }
        listOf(disk.root, lkgDir, File(disk.root, "catalogs")).forEach { directory ->
            if (!directory.exists()) return@forEach
            disk.listEntries(directory).filter { it.name.startsWith(".tmp-") }.forEach(disk::deleteTree)
        }
    }

    // Evicts least recently used packages not referenced by an LKG pointer until the reserve fits.
    private fun reclaimLocked(reserve: Long, protectLkg: Boolean) {
        // Protected names are archive hashes from LKG pointers. They match package leaf
        // directories, which are named by the artifact hash. Direct installs pass protectLkg
        // false, so nothing is protected for them.
        val protected = if (protectLkg) {
            disk.listEntries(lkgDir)
                .filterNot { it.name.startsWith(".tmp-") }
                .map { pointer ->
                    val object_ = ContentJson.parse(disk.readMetadata(pointer, 1024), SdkError.Code.PACKAGE_INTEGRITY)
                    object_.string("archiveSha256").also {
                        if (!CatalogModels.sha256Pattern.matches(it)) throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Invalid LKG archive hash")
                    }
                }
                .toSet()
        } else {
            emptySet()
        }
        listPackageEntries()
            .sortedBy { File(it, "ready").lastModified() }
            .forEach { directory ->
                if (usedBytes() + reserve <= quotaBytes && availableBytes() >= reserve) return
                if (directory.name in protected) return@forEach
                // Packages whose non-shared lease cannot be taken, because they are in use, are
                // skipped.
                acquireLease(directory, shared = false)?.use { disk.deleteTree(directory) }
            }
    }

    private fun reserveOperation(selection: CatalogPolicy.Selection, token: OperationToken): Operation {
        // The reserve is the artifact size plus 80 MiB. A 50 MiB artifact reserves 130 MiB
        // (136,314,880 bytes).
        val reserve = selection.artifact.size + 80L * 1024 * 1024
        reclaimLocked(reserve, protectLkg = !selection.isDirect)
        // This is checked again after reclaiming, because protected or leased packages may have
        // been kept.
        if (usedBytes() + reserve > quotaBytes || availableBytes() < reserve) throw ContentDisk.storageError("Insufficient content cache space")
        token.throwIfCancelled()
        // The staging directory is named by the token id. A second live operation with the same id
        // fails at tryLease on its lock.
        val directory = File(stagingDir, token.id)
        disk.ensureDirectory(directory)
        val lease = disk.tryLease(File(directory, "operation.lock"))
            ?: throw ContentDisk.storageError("Operation ID is already in use")
        try {
            disk.writeAtomically(File(directory, "reservation.json"), """{"bytes":$reserve}""".toByteArray(Charsets.UTF_8), token)
            val operation = Operation(directory, lease)
            disk.ensureDirectory(operation.payloadDir)
            return operation
        } catch (error: Throwable) {
            // The partial staging directory is deleted before its lock is released.
            try { disk.deleteTree(directory) } finally { lease.close() }
            throw error
        }
    }

    private fun requireSafeId(id: String): String {
        // The id must be 1 to 128 characters from the allowed set and not "." or "..". Otherwise
        // require throws IllegalArgumentException.
        require(id.matches(Regex("[A-Za-z0-9_.-]{1,128}")) && id != "." && id != "..")
        return id
    }

    // Only gameId is checked here. The version and artifact hash become the lower two path levels.
    private fun packageDirectory(selection: CatalogPolicy.Selection): File = File(
        packagesDir,
        "${requireSafeId(selection.game.gameId)}/${selection.game.version}/${selection.artifact.sha256}",
    )

    // Staging entries count at least their reserved size.
    private fun usedBytes(): Long {
        // Each staging entry counts as the larger of its current size and its recorded
        // reservation. An entry reserving 130 MiB that holds 20 MiB so far counts 130 MiB; without
        // reservation.json it counts its actual size.
        val covered = disk.listEntries(disk.root).filter { it != stagingDir }.sumOf(disk::sizeOf)
        val reservations = disk.listEntries(stagingDir).sumOf {
            val reservationFile = File(it, "reservation.json")
            if (!reservationFile.exists()) {
                disk.sizeOf(it)
            } else {
                val reservation = ContentJson.parse(disk.readMetadata(reservationFile, 1024), SdkError.Code.STORAGE)
                maxOf(disk.sizeOf(it), reservation.longInRange("bytes", maximum = 144L * 1024 * 1024))
            }
        }
        return covered + reservations
    }

    private fun ensureDirectories() {
        listOf(stagingDir, packagesDir, lkgDir, leasesDir).forEach(disk::ensureDirectory)
    }

    // Walks the three levels gameId/version/hash and returns the hash-level directories.
    private fun listPackageEntries(): List<File> =
        disk.listEntries(packagesDir).flatMap { game ->
            disk.ensureDirectory(game)
            disk.listEntries(game).flatMap { version ->
                disk.ensureDirectory(version)
                disk.listEntries(version).onEach(disk::ensureDirectory)
            }
        }

    // Lease files are keyed by the hash of the package path relative to the packages directory.
    private fun acquireLease(directory: File, shared: Boolean): ContentDisk.Lease? {
        // For example, the package g/1.0/<hash> always maps to the same lock file, so shared and
        // non-shared leases on one package meet there.
        val key = directory.relativeTo(packagesDir).path.toByteArray().let { ContentDisk.sha256Hex(it) }
        return disk.tryLease(File(leasesDir, "$key.lock"), shared)
    }

    // payloadDir holds archive.zip and content until finalizeInstall moves it into packages.
    private class Operation(val directory: File, val lease: ContentDisk.Lease) {
        val payloadDir = File(directory, "payload")
    }

    // A handle to an installed package that keeps a shared lease on it until closed. close is
    // idempotent: compareAndSet lets only the first call release the lease.
    class Installed internal constructor(
        val selection: CatalogPolicy.Selection,
        val directory: File,
        val manifest: GameManifest,
        private val lease: ContentDisk.Lease,
    ) : Closeable {
        val contentDir: File get() = File(directory, "content")
        private val closed = AtomicBoolean(false)

        override fun close() {
            if (closed.compareAndSet(false, true)) lease.close()
        }

        /**
         * Throws IllegalStateException once the handle is closed. writeLkgPointer calls this
         * before it records a pointer.
         */
        fun ensureOpen() = check(!closed.get()) { "Package lease is closed" }
    }
}
