/*
 * Applies trust rules to verified catalogs and turns one into a Selection. checkChannel and
 * checkRollback compare a candidate against the configured channel and the previously trusted
 * catalog. select then picks an active game's Android artifact, and Selection also represents
 * direct resources that carry no catalog proof.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError

internal object CatalogPolicy {
    fun checkChannel(candidate: CatalogVerifier.Verified, expectedChannel: String?) {
        if (candidate.catalog.channel != expectedChannel) {
            throw SdkError(
                SdkError.Code.CATALOG_FORMAT,
                "Signed catalog channel does not match configuration",
            )
        }
    }

    /**
     * With no previous catalog anything is accepted. If the previous revision is 7, a candidate of
     * 6 fails as a downgrade, an identical 7 passes, a changed 7 fails, and 8 passes.
     */
    fun checkRollback(candidate: CatalogVerifier.Verified, previous: CatalogVerifier.Verified?) {
        if (previous == null) return
        // The channel must match the previous catalog's channel before any revisions are compared.
        checkChannel(candidate, previous.catalog.channel)
        if (candidate.catalog.revision < previous.catalog.revision) {
            throw SdkError(
                SdkError.Code.CATALOG_DOWNGRADE,
                "Catalog revision is below the highest trusted revision",
            )
        }
        if (candidate.catalog.revision == previous.catalog.revision &&
            !candidate.payload.contentEquals(previous.payload)
        ) {
            throw SdkError(
                SdkError.Code.CATALOG_FORMAT,
                "Catalog payload changed without a revision increase",
            )
        }
    }

    /**
     * Checks run in this order: unknown game, then disabled status, then a missing android
     * artifact.
     */
    fun select(verified: CatalogVerifier.Verified, gameId: String): Selection {
        val game = verified.catalog.games[gameId]
            ?: throw SdkError(SdkError.Code.GAME_NOT_FOUND, "Game is not in the trusted catalog")
        if (game.status != "active") throw SdkError(SdkError.Code.GAME_DISABLED, "Game is disabled")
        val artifact = game.artifacts["android"]
            ?: throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Game has no Android artifact")
        return Selection(verified, game, artifact)
    }

    class Selection internal constructor(
        private val proof: CatalogVerifier.Verified?,
        val game: CatalogModels.Game,
        val artifact: CatalogModels.Artifact,
    ) {
        /**
         * proof is null only for selections built by fromResource.
         */
        val isDirect: Boolean
            get() = proof == null
        val verified: CatalogVerifier.Verified
            get() = requireNotNull(proof) { "Direct resources have no catalog" }
        val runtimeApiVersion: Int
            // Direct resources carry no catalog and fall back to runtime API version 1.
            get() = proof?.catalog?.runtimeApiVersion ?: 1

        fun checkChannel(expectedChannel: String?) {
            proof?.let { CatalogPolicy.checkChannel(it, expectedChannel) }
        }

        companion object {
            /**
             * Builds a synthetic active game with version direct whose artifact is keyed by the
             * resource's platform; source.resource must be non-null or requireNotNull throws.
             */
            fun fromResource(gameId: String, source: ResolvedContent): Selection {
                val resource = requireNotNull(source.resource)
                val artifact = CatalogModels.Artifact(source.uri, resource.size, resource.sha256, "")
                val game = CatalogModels.Game(
                    gameId, "direct", "active", "", "", mapOf(resource.platform to artifact),
                )
                return Selection(null, game, artifact)
            }
        }
    }
}
