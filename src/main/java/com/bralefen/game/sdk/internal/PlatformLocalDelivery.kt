/*
 * Serves game packages from a directory under the app's private files in debuggable hosts, in
 * place of network downloads. After enableUsbRoot sets the root, select reads a signed receipt
 * from games/<id> and checks its signature, identity and revision against any accepted receipt. It
 * then checks the archive's size and SHA-256 and returns a Selection. The Selection's transport
 * copies the local ZIP for one fixed URI, and its accept callback promotes a pending receipt under
 * the disk's exclusive section. isUsbMode and resetLocalDevelopment share one lock, and reset
 * switches the stored mode to network before deleting anything.
 */
package com.bralefen.game.sdk.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.GamePackageTransport
import com.bralefen.game.sdk.HJGameSdk
import com.bralefen.game.sdk.LocalDevelopmentCleanupResult
import com.bralefen.game.sdk.SdkConfig
import com.bralefen.game.sdk.SdkError
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URI
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.security.PublicKey

/** Debuggable USB host mount. */
internal object PlatformLocalDelivery {
    /**
     * Upper bound for archiveSize in parseReceipt; longInRange rejects receipts declaring a larger
     * archive.
     */
    private const val maxArchiveBytes = 67_108_864L
    /**
     * Allows 1 to 64 characters: a lowercase letter, then lowercase letters, digits or hyphens, so
     * an id interpolated into "games/$gameId" cannot contain '/' or '.'.
     */
    private val gameIdPattern = Regex("[a-z][a-z0-9-]{0,63}")
    /**
     * Serializes isUsbMode and resetLocalDevelopment, so a mode read never interleaves with a
     * reset that rewrites or deletes mode.json.
     */
    private val lock = Any()
    /**
     * Null until enableUsbRoot runs; volatile so a root set on the main thread is seen by callers
     * on other threads.
     */
    @Volatile private var usbRoot: File? = null

    /**
     * Fields of a receipt whose signature and values parseReceipt has already checked; sha is
     * compared verbatim with the hex digest that verifyArchive computes.
     */
    private data class Receipt(
        val workspace: String,
        val revision: Long,
        val game: String,
        val version: String,
        val size: Long,
        val sha: String,
    ) {
        override fun toString(): String = "Receipt(workspace=$workspace, revision=$revision, game=$game, " +
            "version=$version, size=$size, sha=$sha)"
    }

    /**
     * The accept callback is kept private and exposed only through accept(), so the caller decides
     * when a pending receipt is promoted.
     */
    internal class Selection(
        val source: ResolvedContent,
        val transport: GamePackageTransport,
        val version: String,
        private val accept: () -> Unit,
    ) {
        fun accept() = accept.invoke()
    }

    fun enableUsbRoot(context: Context) {
        HJGameSdk.requireMainThread()
        // Fails with IllegalArgumentException on non-debuggable builds, leaving usbRoot unset.
        require((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) { "USB requires a debuggable host" }
        usbRoot = File(context.filesDir.canonicalFile, "hjgame-runtime/usb").absoluteFile
    }

    /**
     * Returns false when USB is not enabled or mode.json is absent; any value other than "usb" or
     * "network" throws PACKAGE_FORMAT.
     */
    fun isUsbMode(): Boolean = synchronized(lock) {
        val root = usbRoot ?: return false
        val mode = File(root, "mode.json")
        // NOFOLLOW_LINKS makes a symlink named mode.json count as present even when its target is
        // missing.
        if (!Files.exists(mode.toPath(), LinkOption.NOFOLLOW_LINKS)) return false
        val raw = ContentDisk(root).readMetadata(mode, 65_536)
        val fields = ContentJson.parse(raw, SdkError.Code.PACKAGE_FORMAT, 65_536)
        fields.requireKeys(setOf("mode"))
        when (fields.string("mode")) {
            "usb" -> true
            "network" -> false
            else -> throw SdkError(SdkError.Code.PACKAGE_FORMAT, "invalid_local_mode")
        }
    }

    /**
     * True when any of the four development paths exists; File.exists follows symlinks.
     */
    fun hasLocalState(context: Context): Boolean = localDirectories(context).any(File::exists)

    fun resetLocalDevelopment(context: Context, busy: Boolean): LocalDevelopmentCleanupResult = synchronized(lock) {
        if (!hasLocalState(context)) return@synchronized LocalDevelopmentCleanupResult("cleared")

        // The first target is the USB root, the directory isUsbMode reads mode.json from.
        val targets = localDirectories(context)
        try {
            // Persist network mode before any local state is removed.
            ContentDisk(targets.first()).writeAtomically(File(targets.first(), "mode.json"), """{"mode":"network"}""".toByteArray())
        } catch (_: Exception) {
            return@synchronized LocalDevelopmentCleanupResult("failed", "mode_write_failed")
        }

        // A busy caller still has network mode persisted, so later isUsbMode calls return false
        // even though no files are deleted.
        if (busy) return@synchronized LocalDevelopmentCleanupResult("busy")
        try {
            // Deletes in list order; the first failure stops the loop, so later targets stay and
            // the result is "failed".
            targets.forEach(::deleteRecursively)
            LocalDevelopmentCleanupResult("cleared")
        } catch (_: Exception) {
            LocalDevelopmentCleanupResult("failed", "delete_failed")
        }
    }

    /**
     * Builds a path only; it does not check that the file exists, and returns null for an unset
     * root or an invalid id.
     */
    fun gamePackagePath(gameId: String): String? =
        usbRoot?.takeIf { gameIdPattern.matches(gameId) }?.let { File(it, "games/$gameId/game.zip").path }

    fun createPackageStore(config: SdkConfig): PackageStore {
        // The cache sits inside the USB root, so resetLocalDevelopment removes it along with the
        // rest of that root.
        val root = usbRoot ?: throw packageError("USB is not enabled")
        return PackageStore(
            ContentDisk(File(root, "cache")),
            null,
            config.cacheQuotaBytes,
        )
    }

    /**
     * Returns null when USB is not requested or enabled, or when the game has no directory or
     * receipt; content that exists but fails a check throws instead.
     */
    fun select(gameId: String, config: SdkConfig, token: OperationToken, requested: Boolean): Selection? {
        if (!requested) return null
        val configuredRoot = usbRoot ?: return null
        // Rebuilds the root from its canonical parent, so absolute and canonical differ only when
        // the root itself is a symlink.
        val root = File(configuredRoot.parentFile!!.canonicalFile, configuredRoot.name).also { canonical ->
            if (canonical.absoluteFile != canonical.canonicalFile) throw packageError("Unsafe USB root")
        }
        if (!gameIdPattern.matches(gameId)) throw packageError("Invalid USB game identity")
        val gameDir = File(root, "games/$gameId")
        if (!gameDir.exists()) return null
        if (gameDir.absoluteFile != gameDir.canonicalFile || !gameDir.isDirectory) {
            throw packageError("Unsafe USB game directory")
        }
        val disk = ContentDisk(gameDir)
        val pending = File(gameDir, "pending.json")
        val accepted = File(gameDir, "current.json")
        // A pending receipt takes precedence over the accepted current.json.
        val isPending = pending.exists()
        if (!isPending && !accepted.exists()) return null

        val receiptRaw = disk.readMetadata(if (isPending) pending else accepted, 65_536)
        val receipt = parseReceipt(receiptRaw, config.trustedCatalogKeys, gameId)
        // Example with current at revision 5 and hash A: pending 6 passes, 5 with A passes, 5 with
        // B or 4 throws, and so does any other workspace.
        if (isPending && accepted.exists()) {
            val currentReceipt = parseReceipt(disk.readMetadata(accepted, 65_536), config.trustedCatalogKeys, gameId)
            if (currentReceipt.workspace != receipt.workspace || receipt.revision < currentReceipt.revision ||
                (receipt.revision == currentReceipt.revision && receipt.sha != currentReceipt.sha)) {
                throw packageError("USB ownership/revision differs")
            }
        }

        val acceptedZip = File(gameDir, "game.zip")
        val requestedZip = File(gameDir, "incoming/${receipt.revision}-${receipt.sha}.zip")
        // Without a staged incoming/<revision>-<sha>.zip, game.zip must already carry the pending
        // receipt's hash.
        val source = if (isPending && requestedZip.exists()) requestedZip else acceptedZip
        verifyArchive(source, receipt, token)
        // The .invalid domain cannot resolve on a network, and the transport serves nothing but
        // this URI.
        val fixedUri = URI("https://hjgame-usb.invalid/$gameId/${receipt.sha}.zip")
        return Selection(
            source = ResolvedContent(fixedUri, receipt.size, receipt.sha, "android"),
            version = receipt.version,
            transport = object : GamePackageTransport.Cancelable {
                override fun download(uri: URI, expectedBytes: Long, target: File, progress: GamePackageTransport.Progress) =
                    transfer(uri, expectedBytes, target, progress, null)

                override fun download(
                    uri: URI,
                    expectedBytes: Long,
                    target: File,
                    progress: GamePackageTransport.Progress,
                    cancellation: CancellationSignal,
                ) = transfer(uri, expectedBytes, target, progress, cancellation)

                private fun transfer(
                    requestedUri: URI,
                    expected: Long,
                    target: File,
                    progress: GamePackageTransport.Progress,
                    cancellation: CancellationSignal?,
                ) {
                    if (requestedUri != fixedUri || expected != receipt.size) throw packageError("Unknown USB resource")
                    // Hashes again because the file may have changed between select and this
                    // download.
                    verifyArchive(source, receipt, token)
                    // Checks both cancellation sources before each 64 KiB read. Exceeding expected
                    // catches growth and the final comparison catches shrinkage: for 100000 bytes,
                    // reads of 65536 and 34464 end with written equal to expected.
                    FileInputStream(source).use { input ->
                        FileOutputStream(target).use { output ->
                            val buffer = ByteArray(64 * 1024)
                            var written = 0L
                            while (true) {
                                token.throwIfCancelled()
                                ContentHttp.checkCancelled(cancellation)
                                val count = input.read(buffer)
                                if (count < 0) break
                                written += count
                                if (written > expected) throw packageError("USB ZIP changed during transfer")
                                output.write(buffer, 0, count)
                                progress.onBytes(written, expected)
                            }
                            if (written != expected) throw packageError("Truncated USB ZIP")
                        }
                    }
                }
            },
            accept = { accept(isPending, disk, pending, receiptRaw, source, receipt, token, acceptedZip, accepted, gameDir) },
        )
    }

    // Promotes a still-unchanged pending receipt and its archive to the accepted state.
    private fun accept(
        isPending: Boolean,
        disk: ContentDisk,
        pending: File,
        expectedReceipt: ByteArray,
        source: File,
        receipt: Receipt,
        token: OperationToken,
        acceptedZip: File,
        accepted: File,
        gameDir: File,
    ) {
        // An accepted receipt was served directly, so there is nothing to promote.
        if (!isPending) return
        disk.runExclusive(token) {
            // A pending receipt replaced or removed since select is left alone without error.
            if (!pending.exists() || !disk.readMetadata(pending, 65_536).contentEquals(expectedReceipt)) {
                return@runExclusive
            }
            verifyArchive(source, receipt, token)
            if (source != acceptedZip) {
                // REPLACE_EXISTING overwrites the old game.zip in one atomic move.
                Files.move(source.toPath(), acceptedZip.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            }
            // current.json is written before pending.json is removed, so an interruption leaves
            // two receipts with equal revision and hash, which select accepts.
            disk.writeAtomically(accepted, expectedReceipt, token)
            // A newer pending receipt written meanwhile differs in bytes and is kept.
            if (pending.exists() && disk.readMetadata(pending, 65_536).contentEquals(expectedReceipt) && !pending.delete()) {
                throw packageError("Cannot remove accepted USB receipt")
            }
            val incoming = File(gameDir, "incoming")
            if (incoming.exists() && incoming.absoluteFile != incoming.canonicalFile) throw packageError("Unsafe USB staging directory")
            // Removes only names like "7-<64 hex>.zip" with revision up to the accepted one; with
            // revision 7 accepted, "8-…" files and non-matching names stay.
            incoming.listFiles()?.forEach { file ->
                val revision = file.name.substringBefore('-').toLongOrNull()
                if (revision != null && revision <= receipt.revision && file.name.matches(Regex("""[0-9]+-[a-f0-9]{64}\.zip"""))) {
                    if (file.absoluteFile != file.canonicalFile || !file.isFile || !file.delete()) {
                        throw packageError("Cannot remove obsolete USB staging file")
                    }
                }
            }
        }
    }

    private fun parseReceipt(raw: ByteArray, keys: Map<String, PublicKey>, gameId: String): Receipt {
        // Any signature failure is rethrown as PACKAGE_INTEGRITY with the original error as its
        // cause.
        val payload = try {
            CatalogVerifier.verifySignedPayload(raw, keys)
        } catch (cause: SdkError) {
            throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "USB signature validation failed", false, cause)
        }
        val fields = ContentJson.parse(payload, SdkError.Code.PACKAGE_FORMAT, 65_536)
        fields.requireKeys(setOf("schemaVersion", "mode", "workspaceId", "revision", "gameId", "version",
            "platform", "archiveSize", "archiveSha256"))
        // schemaVersion must be exactly 2, and gameId must equal the directory's id, so a receipt
        // copied between game directories is rejected.
        fields.ensure(
            fields.longInRange("schemaVersion", 2, 2) == 2L &&
                fields.string("mode") == "hjgame-usb" &&
                fields.string("gameId") == gameId &&
                fields.string("platform") == "android",
            "USB identity differs",
        )
        val workspaceId = fields.string("workspaceId")
        val version = fields.string("version")
        val archiveSha256 = fields.string("archiveSha256")
        fields.ensure(
            workspaceId.matches(Regex("[a-f0-9]{32}")) &&
                version.matches(CatalogModels.versionPattern) &&
                archiveSha256.matches(CatalogModels.sha256Pattern),
            "Invalid USB resource identity",
        )
        // revision must be at least 1 and archiveSize between 1 and maxArchiveBytes.
        return Receipt(workspaceId, fields.longInRange("revision", 1, 9_007_199_254_740_991L),
            gameId, version, fields.longInRange("archiveSize", 1, maxArchiveBytes), archiveSha256)
    }

    private fun verifyArchive(file: File, receipt: Receipt, token: OperationToken) {
        // The cheap path and size checks run before hashing, so a wrong-sized or symlinked file is
        // never read.
        if (file.absoluteFile != file.canonicalFile || !file.isFile || file.length() != receipt.size) {
            throw packageError("USB ZIP is missing or changed")
        }
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(64 * 1024)
            // Cancellation is checked before each 64 KiB read, so a large archive can be abandoned
            // mid-hash.
            while (true) {
                token.throwIfCancelled()
                val count = input.read(buffer)
                if (count < 0) break
                digest.update(buffer, 0, count)
            }
        }
        // Each byte becomes two lowercase hex digits, and the result must equal receipt.sha as an
        // exact string.
        if (digest.digest().joinToString("") { "%02x".format(it) } != receipt.sha) {
            throw packageError("USB ZIP hash differs from signed receipt")
        }
    }

    /**
     * resetLocalDevelopment writes mode.json into the first entry and expects it to stay the USB
     * root.
     */
    private fun localDirectories(context: Context): List<File> {
        val filesRoot = context.filesDir.canonicalFile
        val development = File(filesRoot, "hjgame-dev")
        return listOf(
            File(filesRoot, "hjgame-runtime/usb"),
            File(development, "usb"),
            File(development, "games"),
            File(development, "games.json"),
        )
    }

    private fun deleteRecursively(target: File) {
        if (!Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS)) return
        // Throws IllegalStateException for a path that resolves through a symlink, so nothing is
        // deleted outside the real tree.
        check(target.absoluteFile == target.canonicalFile) { "Unsafe USB cleanup path" }
        // Children are deleted first, so each directory is empty when Files.delete removes it.
        if (target.isDirectory) {
            val children = checkNotNull(target.listFiles()) { "Cannot list USB directory" }
            children.forEach(::deleteRecursively)
        }
        Files.delete(target.toPath())
    }

    /**
     * Every integrity failure uses PACKAGE_INTEGRITY, and only the message tells them apart.
     */
    private fun packageError(message: String) = SdkError(SdkError.Code.PACKAGE_INTEGRITY, message)
}
