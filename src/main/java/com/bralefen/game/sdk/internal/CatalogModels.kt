/*
 * Parses a catalog payload into unmodifiable Catalog, Game and Artifact values, checking each
 * field as it is read so that one malformed entry fails the whole parse. parseCatalog walks the
 * top-level keys, then each game, then each platform artifact, reading everything through
 * ContentJson.Fields. readSafeName and isValidChannel hold the name rules used by that walk, and
 * the exposed hash and version patterns let other code reuse the same formats.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError
import java.net.URI
import java.net.URISyntaxException
import java.util.Collections

internal object CatalogModels {
    data class Artifact(val url: URI, val size: Long, val sha256: String, val engineBuildId: String)
    data class Game(
        val gameId: String,
        val version: String,
        val status: String,
        val bundle: String,
        val scene: String,
        val artifacts: Map<String, Artifact>,
    )
    data class Catalog(
        val revision: Long,
        val runtimeApiVersion: Int,
        val games: Map<String, Game>,
        val channel: String?,
    )

    private val idRegex = Regex("[a-z0-9][a-z0-9_.-]{0,127}")
    private val fieldRegex = Regex("[A-Za-z0-9_.-]{1,128}")
    private val sha256Regex = Regex("[0-9a-f]{64}")
    /**
     * Accepts versions like 1.2.3, 1.2.3-rc.1 or 1.2.3+build.5; numeric parts may not have leading
     * zeros, so 01.2.3 fails.
     */
    private val versionRegex =
        Regex("(?:0|[1-9][0-9]*)\\.(?:0|[1-9][0-9]*)\\.(?:0|[1-9][0-9]*)(?:-[0-9A-Za-z.-]+)?(?:\\+[0-9A-Za-z.-]+)?")

    val sha256Pattern: Regex
        get() = sha256Regex

    val versionPattern: Regex
        get() = versionRegex

    /**
     * The regex allows dots, so on its own it would pass . and ..; those two are rejected
     * explicitly, while a.b or ..x still pass.
     */
    fun readSafeName(item: ContentJson.Fields, field: String): String =
        item.string(field).also { value ->
            item.ensure(fieldRegex.matches(value) && value != "." && value != "..", "Invalid $field")
        }

    fun parseCatalog(payload: ByteArray): Catalog = ContentJson.parse(payload).run {
        requireKeys(
            setOf("catalogRevision", "runtimeApiVersion", "games"),
            setOf("catalogChannel"),
        )
        // A missing catalogChannel yields null, which CatalogPolicy.checkChannel then compares
        // against the expected channel.
        val catalogChannel = if ("catalogChannel" in keys) {
            string("catalogChannel").also { channel ->
                ensure(isValidChannel(channel), "Invalid catalog channel")
            }
        } else {
            null
        }
        val revision = longInRange("catalogRevision")
        // Capping at Int.MAX_VALUE keeps the toInt conversion from wrapping.
        val runtimeApiVersion = longInRange("runtimeApiVersion", maximum = Int.MAX_VALUE.toLong()).toInt()
        // A linked map keeps games in payload order and lets the duplicate check below see earlier
        // entries.
        val games = linkedMapOf<String, Game>()
        objectList("games").forEach { game ->
            game.requireKeys(
                setOf("gameId", "version", "status", "entryBundle", "entryScene", "artifacts"),
                setOf("displayName", "description", "requiredCapabilities"),
            )
            // These descriptive values are read but not stored in Game.
            listOf("displayName", "description").forEach { field ->
                if (field in game.keys) {
                    game.string(field)
                }
            }
            val gameId = readSafeName(game, "gameId")
            val gameVersion = game.string("version").also { game.ensure(versionRegex.matches(it), "Invalid game version") }
            val status = game.string("status").also { game.ensure(it == "active" || it == "disabled", "Invalid game status") }
            val entryBundle = readSafeName(game, "entryBundle")
            val entryScene = readSafeName(game, "entryScene")
            val artifacts = game.obj("artifacts").run {
                requireKeys(setOf("android"), setOf("ios", "harmony"))
                linkedMapOf<String, Artifact>().apply {
                    // Every platform key present is parsed, not just android, and each artifact
                    // must name its own key as its platform, so an ios entry claiming android
                    // fails.
                    this@run.keys.forEach { platform ->
                        val artifact = obj(platform)
                        artifact.requireKeys(setOf("platform", "engineBuildId", "packageUrl", "archiveSize", "archiveSha256"))
                        artifact.ensure(artifact.string("platform") == platform, "Artifact platform mismatch")
                        val engineBuildId = artifact.string("engineBuildId")
                        artifact.ensure(engineBuildId.isNotBlank() && engineBuildId.length <= 256, "Invalid engineBuildId")
                        // Both URI parse failures are reported as CATALOG_FORMAT, with the
                        // original exception kept as the cause.
                        val url = try {
                            URI(artifact.string("packageUrl"))
                        } catch (throwable: IllegalArgumentException) {
                            throw SdkError(SdkError.Code.CATALOG_FORMAT, "Invalid package URL", cause = throwable)
                        } catch (throwable: URISyntaxException) {
                            throw SdkError(SdkError.Code.CATALOG_FORMAT, "Invalid package URL", cause = throwable)
                        }
                        artifact.ensure(
                            url.scheme == "https" &&
                                url.host != null &&
                                url.userInfo == null,
                            "Package URL must be credential-free HTTPS",
                        )
                        // Archive sizes above 67,108,864 bytes (64 MiB) are refused.
                        val archiveSize = artifact.longInRange("archiveSize", maximum = 67_108_864L)
                        // Hashes must be exactly 64 lowercase hex characters, so uppercase digests
                        // are refused.
                        val sha256 = artifact.string("archiveSha256").also {
                            artifact.ensure(sha256Regex.matches(it), "Invalid archive hash")
                        }
                        put(platform, Artifact(url, archiveSize, sha256, engineBuildId))
                    }
                }.let(Collections::unmodifiableMap)
            }
            // The duplicate check runs only after the entry has passed its field checks, so a
            // second copy with bad fields reports its field error first.
            game.ensure(gameId !in games, "Duplicate gameId")
            games[gameId] = Game(gameId, gameVersion, status, entryBundle, entryScene, artifacts)
        }
        // Both the games map and each artifacts map are wrapped as unmodifiable before they leave
        // the parser.
        Catalog(revision, runtimeApiVersion, Collections.unmodifiableMap(games), catalogChannel)
    }

    /**
     * Channels start with a letter or digit and run up to 64 characters, and the name legacy is
     * never accepted.
     */
    fun isValidChannel(channel: String): Boolean =
        channel != "legacy" && channel.matches(Regex("[A-Za-z0-9][A-Za-z0-9_.-]{0,63}"))
}
