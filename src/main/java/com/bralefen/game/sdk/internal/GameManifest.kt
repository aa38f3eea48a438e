/*
 * Parses a game package manifest from JSON bytes into an immutable record, then checks that record
 * against the catalog entry and runtime it is about to be used with. parse checks every field and
 * each file entry, and builds a map of FileSpec values that keeps manifest order. verifyIdentity
 * first runs checkSdkVersion, then throws an SdkError if the runtime API, the identity or the
 * minimum SDK does not match.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError

import java.util.Collections

internal data class GameManifest(
    val gameId: String,
    val version: String,
    val platform: String?,
    val engineBuildId: String,
    val runtimeApiVersion: Int,
    val bundle: String,
    val scene: String,
    val files: Map<String, FileSpec>,
    val minSdkVersion: String?,
    val schemaVersion: Int
) {
    /**
     * One declared package file: its sanitized path, its byte size (0 to 16 MiB) and a SHA-256
     * hash string matching the catalog hash pattern.
     */
    data class FileSpec(val path: String, val size: Long, val sha256: String)

    fun verifyIdentity(
        game: CatalogModels.Game,
        artifact: CatalogModels.Artifact,
        runtimeApi: Int,
        expectedPlatform: String,
        direct: Boolean
    ) {
        /**
         * The embedded SDK version is checked first, so an SDK that is too old fails with
         * INCOMPATIBLE_RUNTIME before any identity comparison.
         */
        checkSdkVersion("0.4.1")
        if (runtimeApiVersion != runtimeApi) throw SdkError(
            SdkError.Code.INCOMPATIBLE_RUNTIME,
            "Package runtime API $runtimeApiVersion differs from supported $runtimeApi"
        )
        /**
         * For a direct resource only the game id and platform must match; version, bundle and
         * scene are not compared. A null manifest platform matches any expected platform.
         */
        if (direct) {
            if (gameId != game.gameId ||
                (platform != null && platform != expectedPlatform)
            ) throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package identity differs from authorized resource")
            return
        }
        /**
         * Catalog mode also requires the version, bundle name and entry scene to equal the signed
         * catalog entry.
         */
        if (gameId != game.gameId || version != game.version ||
            (platform != null && platform != expectedPlatform) ||
            bundle != game.bundle || scene != game.scene
        ) throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "Package identity differs from signed catalog")
    }

    fun checkSdkVersion(actual: String) {
        check(SdkVersion.isValidVersion(actual)) { "Invalid embedded SDK version" }
        // Without a declared minimum, any valid installed version passes.
        val minimum = minSdkVersion ?: return
        if (SdkVersion.compareVersions(actual, minimum) < 0) {
            throw SdkError(
                SdkError.Code.INCOMPATIBLE_RUNTIME,
                "SDK upgrade required: installed $actual, required $minimum"
            )
        }
    }

    companion object {
        private const val MAX_ENTRIES = 1024

        fun parse(bytes: ByteArray): GameManifest {
            val root = ContentJson.parse(
                bytes,
                SdkError.Code.PACKAGE_FORMAT,
                16 * 1024 * 1024
            )
            // Only schemas 3 and 4 are accepted. Schema 3 requires platform and engineBuildId and
            // allows requiredCapabilities; schema 4 has no engineBuildId and makes platform
            // optional.
            val schema = root.longInRange("schemaVersion", 3L, 4L).toInt()
            val initialized = setOf(
                "schemaVersion", "gameId", "version", "runtimeApiVersion",
                "bundleName", "entryScene", "files"
            )
            val expected = if (schema == 3) {
                initialized + setOf("platform", "engineBuildId")
            } else initialized
            val optional =
                if (schema == 3) setOf("requiredCapabilities", "minSdkVersion") else setOf("platform", "minSdkVersion")
            root.requireKeys(expected, optional)
            val minSdk = if (root.keys.contains("minSdkVersion")) {
                root.string("minSdkVersion").also {
                    root.ensure(SdkVersion.isValidVersion(it), "Invalid minSdkVersion")
                }
            } else {
                null
            }
            val id = CatalogModels.readSafeName(root, "gameId")
            val packageVersion = root.string("version")
            root.ensure(CatalogModels.versionPattern.matches(packageVersion), "Invalid package version")
            val platform = if (root.keys.contains("platform")) {
                root.string("platform").also {
                    root.ensure(it in setOf("android", "ios", "harmony"), "Invalid package platform")
                }
            } else null
            // Schema 4 declares no engineBuildId, so the field is stored as an empty string.
            val engineBuildId = if (schema == 3) {
                root.string("engineBuildId").also {
                    root.ensure(it.isNotBlank() && it.length <= 256, "Invalid engineBuildId")
                }
            } else ""
            val runtimeApi = root.longInRange("runtimeApiVersion", maximum = Int.MAX_VALUE.toLong()).toInt()
            val bundle = CatalogModels.readSafeName(root, "bundleName")
            val scene = CatalogModels.readSafeName(root, "entryScene")
            val entries = root.objectList("files")
            // There must be at least one entry, and fewer than MAX_ENTRIES.
            root.ensure(entries.isNotEmpty() && entries.size < MAX_ENTRIES, "Invalid package entry count")
            val files = LinkedHashMap<String, FileSpec>()
            val paths = HashSet<String>()
            // The running total starts from the manifest's own byte length, so the manifest plus
            // all declared files must fit in 64 MiB; for example, a 1 KiB manifest leaves 64 MiB
            // minus 1 KiB for files.
            var total = bytes.size.toLong()
            for (entry in entries) {
                entry.requireKeys(setOf("path", "size", "sha256"))
                val path = PackagePaths.sanitizeEntryPath(entry.string("path"))
                // Every entry must sit under bundle/, which also keeps the manifest itself out of
                // the file list.
                entry.ensure(path.startsWith("bundle/"), "Manifest cannot declare itself")
                // Duplicates are detected on the canonical form, while the map is keyed by the
                // sanitized path.
                entry.ensure(paths.add(PackagePaths.canonicalize(path)), "Duplicate package path")
                val size = entry.longInRange("size", 0L, 16L * 1024 * 1024)
                val sha = entry.string("sha256")
                entry.ensure(CatalogModels.sha256Pattern.matches(sha), "Invalid package file hash")
                total += size
                entry.ensure(total <= 64L * 1024 * 1024, "Expanded package exceeds size limit")
                files[path] = FileSpec(path, size, sha)
            }
            root.ensure(
                files.keys.containsAll(listOf("bundle/cc.config.json", "bundle/index.js")),
                "Cocos Bundle entry points are missing"
            )
            // A manifest cannot describe both a file and one of its ancestor
            // directories.
            for (path in paths) {
                // Walks every ancestor of a canonical path: bundle/a/b.js checks bundle/a, then
                // bundle. It fails if any ancestor is itself a declared file.
                var parent = path.substringBeforeLast('/', "")
                while (parent.isNotEmpty()) {
                    root.ensure(parent !in paths, "Package file shadows a directory")
                    parent = parent.substringBeforeLast('/', "")
                }
            }
            // The LinkedHashMap keeps manifest order and is handed out wrapped as unmodifiable.
            return GameManifest(
                id, packageVersion, platform, engineBuildId, runtimeApi, bundle, scene,
                Collections.unmodifiableMap(files), minSdk, schema
            )
        }
    }
}
