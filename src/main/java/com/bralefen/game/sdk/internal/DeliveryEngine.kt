/*
 * Prepares an installed game package for a request by one of two paths, chosen from the request's
 * content source. A source that carries a resource goes through local delivery, which may pick a
 * USB copy and a separate store; otherwise it installs from that resource into the main store. A
 * source without one fetches the catalog, selects and installs an artifact, and after most install
 * failures offers a previous good package instead. Results are wrapped in Prepared, which records
 * the origin and the owning store. State kept across calls includes the cached local-support flag,
 * a lazily made fallback store, and which path the last prepare took, which recoverFromFailure
 * reads.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.GameRequest
import com.bralefen.game.sdk.SdkConfig
import com.bralefen.game.sdk.SdkError
import java.io.IOException
import java.net.URISyntaxException

internal class DeliveryEngine(
    private val config: SdkConfig,
    private val catalogs: CatalogRepository?,
    private val packages: PackageStore,
    private val requirePlatform: () -> Unit = RuntimePlatform::checkArchitecture,
) {
    /**
     * Carries the opened package along with where it came from; originalFailure is set only when a
     * previous package stands in for a failed install, and store is set only on the local path.
     */
    public class Prepared(
        public val installed: PackageStore.Installed,
        public val originalFailure: SdkError? = null,
        public val source: String = "network",
        public val cacheHit: Boolean = false,
        public val usbMiss: Boolean = false,
        public val store: PackageStore? = null,
    )

    /**
     * Looked up on the first local request and reused for the rest of this engine's life.
     */
    private var cachedLocalSupport: Boolean? = null
    private var localFallbackStore: PackageStore? = null
    /**
     * Each prepare sets this flag; recoverFromFailure refuses to fall back when the last prepare
     * took the local path.
     */
    private var usingLocalSource = false

    @Throws(IOException::class, URISyntaxException::class)
    public fun prepare(
        request: GameRequest,
        token: OperationToken,
        state: (ContentState, Long, Long) -> Unit,
    ): Prepared {
        // The cancellation and platform checks run before any work is done.
        token.throwIfCancelled(); requirePlatform()
        val resource = request.contentSource
            ?: throw IllegalArgumentException("A platform-resolved content source is required")
        usingLocalSource = resource.resource != null
        if (usingLocalSource) {
            val localEnabled = cachedLocalSupport ?: PlatformLocalDelivery.isUsbMode().also { cachedLocalSupport = it }
            val selected = PlatformLocalDelivery.select(request.gameId, config, token, localEnabled)
            // The elvis operator binds inside the else branch: with no USB selection the main
            // store is used, and with one the fallback store is used, created on first need and
            // then kept.
            val owner = if (selected == null) packages else localFallbackStore
                ?: PlatformLocalDelivery.createPackageStore(config).also { localFallbackStore = it }
            // Stays a cache hit unless the store reports a download stage.
            var sourceCacheHit = true
            val installed = owner.installPackage(
                CatalogPolicy.Selection.fromResource(request.gameId, (selected?.source) ?: resource),
                selected?.transport ?: config.packageTransport,
                token,
            ) { step, completed, total ->
                if (step == ContentState.DOWNLOADING) sourceCacheHit = false
                state(step, completed, total)
            }
            // A USB copy must match the version in its receipt; any failure here, including one
            // from accept, closes the package before rethrowing.
            if (selected != null) {
                try {
                    if (installed.manifest.version != selected.version) {
                        throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "USB version differs from signed receipt")
                    }
                    selected.accept()
                } catch (error: Throwable) { installed.close(); throw error }
            }
            // usbMiss is set when local mode is on but no copy was selected.
            return Prepared(installed,
                source = if (selected == null) "network" else "usb",
                cacheHit = sourceCacheHit,
                usbMiss = localEnabled && selected == null,
                store = owner)
        }
        // The catalog path needs a repository, and a null one fails here with
        // IllegalArgumentException.
        val repository = requireNotNull(catalogs)
        val catalog = repository.fetch(resource.uri, config.catalogProvider, token)
        token.throwIfCancelled()
        val selection = CatalogPolicy.select(catalog, request.gameId)
        token.throwIfCancelled()
        return try { Prepared(packages.installPackage(selection, config.packageTransport, token, state)) }
        catch (error: SdkError) {
            token.throwIfCancelled()
            // Cancellation and runtime incompatibility skip recovery; any other SdkError tries the
            // last known good package. Exceptions that are not SdkError are not caught here.
            if (error.code in setOf(SdkError.Code.CANCELLED, SdkError.Code.INCOMPATIBLE_RUNTIME)) throw error
            recoverFromFailure(request.gameId, token, error, selection.artifact.sha256)
        }
    }

    /**
     * Returns the last known good package as a substitute, or rethrows the original error when
     * none can be used.
     */
    public fun recoverFromFailure(
        gameId: String,
        token: OperationToken,
        original: SdkError,
        failedHash: String,
    ): Prepared {
        token.throwIfCancelled()
        if (usingLocalSource) throw original
        // A failed lookup is dropped in favour of the original error, unless the token was
        // cancelled in the meantime; a null result also rethrows the original.
        val previous = try { packages.openLastKnownGood(gameId, token) } catch (error: SdkError) {
            token.throwIfCancelled()
            throw original
        } ?: throw original
        // Falling back to the same artifact that just failed would not help, so that package is
        // closed and the original error stands.
        if (previous.selection.artifact.sha256 == failedHash) {
            previous.close(); throw original
        }
        return try {
            token.throwIfCancelled()
            token.throwIfCancelled()
            Prepared(previous, original)
        } catch (error: Throwable) {
            // The previous package is closed on any failure so the caller never receives an open
            // package it doesn't know about.
            previous.close(); throw error
        }
    }

    /**
     * Marks the prepared package as last known good in the store that produced it, or in the main
     * store when no store was recorded.
     */
    public fun discardPrepared(prepared: Prepared, token: OperationToken) {
        (prepared.store ?: packages).markLastKnownGood(prepared.installed, token)
    }
}
