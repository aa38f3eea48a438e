/*
 * Keeps signed catalog envelopes on disk, named by payload SHA-256 under catalogs, plus a
 * per-channel trusted head file that records the highest committed revision and its payload hash.
 * fetch first creates or reads that head under disk.runExclusive and may commit a bootstrap
 * envelope when no revision is recorded. It then loads from the provider, verifies the result and
 * commits it. Retryable network failures fall back to the catalog the head points at. Each commit
 * re-reads the head inside its exclusive block, so the rollback check and the head update see the
 * same state.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CatalogProvider
import com.bralefen.game.sdk.SdkError
import com.bralefen.game.sdk.internal.CatalogVerifier.Verified
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.PublicKey

/**
 * trustedKeys is used for every verification, including re-reading stored records, so a stored
 * file signed by a key no longer in the map fails to load.
 */
internal class CatalogRepository(
    private val disk: ContentDisk,
    private val trustedKeys: Map<String, PublicKey>,
    val channel: String?
) {
    private val catalogsDir = File(disk.root, "catalogs")
    private val channelPrefix = channel?.let {
        "@channel-${ContentDisk.sha256Hex(it.toByteArray(Charsets.UTF_8))}--"
    }.orEmpty()
    private val trustedHeadFile = File(disk.root, channel?.let { "$channelPrefix$TRUSTED_HEAD_FILE" } ?: TRUSTED_HEAD_FILE)

    init {
        require(channel == null || CatalogModels.isValidChannel(channel)) { "Invalid catalog channel" }
    }

    /**
     * For gameId "g1" this is "g1.json" without a channel and the prefixed name with one.
     */
    fun gameFileName(gameId: String): String = channelPrefix + "$gameId.json"

    fun fetch(
        uri: URI,
        provider: CatalogProvider,
        operationToken: OperationToken,
        bootstrapEnvelope: ByteArray? = null
    ): Verified {
        operationToken.throwIfCancelled()
        // Creating the head and the first read share one exclusive block, so the existence check
        // and the write of an empty head are not split across separate sections.
        val initialHead = disk.runExclusive(operationToken) { initAndReadHead(operationToken) }
        // A bootstrap envelope is used only when the head records revision 0. It goes through the
        // same commit checks as a fetched envelope, and any failure there propagates before the
        // network load.
        if (initialHead == null && bootstrapEnvelope != null) {
            commit(CatalogVerifier.verifyEnvelope(bootstrapEnvelope, trustedKeys), operationToken)
        }
        val rawEnvelope = try {
            if (provider is CatalogProvider.Cancelable) {
                provider.load(uri, MAX_CATALOG_ENVELOPE_BYTES, operationToken)
            } else {
                provider.load(uri, MAX_CATALOG_ENVELOPE_BYTES)
            }
        } catch (error: IOException) {
            // I/O errors are recast as a retryable CATALOG_NETWORK error and served from the
            // trusted head if one exists.
            return fallbackOnFailure(operationToken, SdkError(SdkError.Code.CATALOG_NETWORK, "Catalog connection failed", true, error))
        } catch (error: SdkError) {
            // Only retryable network errors fall back; format, signature or non-retryable errors
            // from the provider reach the caller unchanged.
            if (error.code != SdkError.Code.CATALOG_NETWORK || !error.isRetryable) throw error
            return fallbackOnFailure(operationToken, error)
        }
        // A cancellation during the load stops here, before verification or any disk write.
        operationToken.throwIfCancelled()
        return commit(CatalogVerifier.verifyEnvelope(rawEnvelope, trustedKeys), operationToken)
    }

    private fun commit(candidate: Verified, operationToken: OperationToken): Verified {
        // The channel check needs no disk state, so it runs before taking the lock.
        CatalogPolicy.checkChannel(candidate, channel)
        return disk.runExclusive(operationToken) {
            val trusted = readTrustedHead()
            CatalogPolicy.checkRollback(candidate, trusted)
            operationToken.throwIfCancelled()
            val hash = ContentDisk.sha256Hex(candidate.payload)
            val catalogFile = File(catalogsDir, "$hash.$ENVELOPE_EXTENSION")
            // Records are content-addressed, so an existing file is reused only after it
            // re-verifies and its payload matches the candidate byte for byte.
            if (catalogFile.exists()) {
                if (!readEnvelope(catalogFile).payload.contentEquals(candidate.payload)) {
                    throw formatError("Catalog hash collision or corrupt record")
                }
            } else {
                disk.writeAtomically(catalogFile, candidate.envelope, operationToken)
            }
            // The head only moves forward: a candidate whose revision is not above the head's is
            // stored, if it passed checkRollback, but leaves the head as it is, while a higher
            // revision repoints the head to the new hash.
            if (trusted == null || candidate.catalog.revision > trusted.catalog.revision) {
                // Written in the exact three-key shape that readTrustedHead requires.
                val marker = """{"schemaVersion":1,"revision":${candidate.catalog.revision},"payloadSha256":"$hash"}"""
                disk.writeAtomically(trustedHeadFile, marker.toByteArray(Charsets.UTF_8), operationToken)
            }
            operationToken.throwIfCancelled()
            candidate
        }
    }

    fun loadByHash(hash: String): Verified {
        // The hash is pattern-checked before it becomes part of a file name, and the stored
        // payload is rehashed so a renamed or swapped file is rejected.
        if (!CatalogModels.sha256Pattern.matches(hash)) throw formatError("Invalid catalog provenance hash")
        val record = readEnvelope(File(catalogsDir, "$hash.$ENVELOPE_EXTENSION"))
        if (ContentDisk.sha256Hex(record.payload) != hash) throw formatError("Catalog provenance hash mismatch")
        return record
    }

    private fun fallbackOnFailure(operationToken: OperationToken, failure: SdkError): Verified {
        operationToken.throwIfCancelled()
        // Returns the last committed catalog, or throws the original failure when the head records
        // revision 0.
        return disk.runExclusive(operationToken) {
            trustedOrFailure(failure)
        }
    }

    private fun formatError(message: String): SdkError = SdkError(SdkError.Code.CATALOG_FORMAT, message)

    private fun initAndReadHead(operationToken: OperationToken): Verified? {
        ensureTrustedHead(operationToken)
        return readTrustedHead()
    }

    private fun readTrustedHead(): Verified? {
        val root = ContentJson.parse(
            disk.readMetadata(trustedHeadFile, MAX_METADATA_BYTES),
            SdkError.Code.CATALOG_FORMAT
        )
        root.requireKeys(setOf("schemaVersion", "revision", "payloadSha256"))
        root.longInRange("schemaVersion", 1, 1)
        val revision = root.longInRange("revision", 0)
        val hash = root.string("payloadSha256")
        // Revision 0 is the empty head written by ensureTrustedHead, must carry an empty hash, and
        // yields null.
        if (revision == 0L) {
            if (hash.isNotEmpty()) throw formatError("Invalid empty trusted catalog head")
            return null
        }
        val record = loadByHash(hash)
        // The referenced record must still match this channel and the recorded revision; otherwise
        // the head is treated as corrupt.
        CatalogPolicy.checkChannel(record, channel)
        if (record.catalog.revision != revision) throw formatError("Trusted catalog revision mismatch")
        return record
    }

    /**
     * A missing head is recreated as empty only when there is no sign of earlier state; otherwise
     * CATALOG_FORMAT is raised rather than resetting the recorded revision to 0.
     */
    private fun ensureTrustedHead(operationToken: OperationToken) {
        disk.ensureDirectory(catalogsDir)
        if (trustedHeadFile.exists()) return
        val catalogEntries = disk.listEntries(catalogsDir)
            .filterNot { it.name.contains(".tmp-") }
        // Each stored record is opened to find its channel, so one unreadable record throws and
        // aborts head creation.
        val hasCatalogHistory = catalogEntries.any { readStoredChannel(it) == channel }
        val lkgDir = File(disk.root, "lkg")
        // Last-known-good entries count by name: without a channel, any name lacking "@channel-";
        // with one, any name containing this channel's prefix.
        val hasLkg = lkgDir.exists() &&
            disk.listEntries(lkgDir).any { !it.name.contains(".tmp-") &&
                if (channel == null) !it.name.contains("@channel-") else it.name.contains(channelPrefix) }
        // Installed packages only count when no catalog records are stored
        val hasPackages = catalogEntries.isEmpty() &&
            (File(disk.root, "packages").takeIf { it.exists() }?.let { disk.listEntries(it).isNotEmpty() } ?: false)
        if (hasCatalogHistory || hasLkg || hasPackages) throw formatError("Trusted catalog high-water mark is missing")
        disk.writeAtomically(
            trustedHeadFile,
            """{"schemaVersion":1,"revision":0,"payloadSha256":""}""".toByteArray(Charsets.UTF_8),
            operationToken
        )
    }

    private fun trustedOrFailure(failure: SdkError): Verified = readTrustedHead() ?: throw failure

    /**
     * A record of another channel is identified from its unverified payload, after checking that
     * the file name equals the payload hash. Only a record claiming this repository's channel is
     * fully signature-verified before its channel is returned.
     */
    private fun readStoredChannel(file: File): String? {
        val root = ContentJson.parse(disk.readMetadata(file, MAX_CATALOG_ENVELOPE_BYTES.toLong()))
        root.requireKeys(setOf("schemaVersion", "algorithm", "keyId", "payloadBase64", "signatureBase64"))
        root.ensure(
            root.longInRange("schemaVersion") == 1L && root.string("algorithm") == "ECDSA_P256_SHA256",
            "Invalid stored Envelope"
        )
        val payload = try {
            CanonicalBase64.decode(root.string("payloadBase64"))
        } catch (error: IllegalArgumentException) {
            throw formatError("Invalid stored catalog encoding")
        }
        if (file.name != "${ContentDisk.sha256Hex(payload)}.$ENVELOPE_EXTENSION") {
            throw formatError("Stored catalog payload hash mismatch")
        }
        val catalogChannel = CatalogModels.parseCatalog(payload).channel
        if (catalogChannel != channel) return catalogChannel
        val stored = readEnvelope(file)
        return stored.catalog.channel
    }

    private fun readEnvelope(file: File): Verified =
        CatalogVerifier.verifyEnvelope(disk.readMetadata(file, MAX_CATALOG_ENVELOPE_BYTES.toLong()), trustedKeys)

    companion object {
        // Limit for the small head marker; fetched and stored envelopes are capped at 512 KiB.
        private const val MAX_METADATA_BYTES = 1024L
        private const val MAX_CATALOG_ENVELOPE_BYTES = 512 * 1024
        private const val TRUSTED_HEAD_FILE = "trusted-head.json"
        private const val ENVELOPE_EXTENSION = "envelope"
    }
}
