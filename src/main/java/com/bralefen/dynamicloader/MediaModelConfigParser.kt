/*
 * Parses the JSON model download config into a map of validated descriptors, one per model. The
 * root must be an object with schema_version 1 and a models object. Each model whose key is
 * present is parsed, and other keys are ignored. Any rule violation throws with a message naming
 * the rule, so one bad model fails the whole parse. A model may not keep its previous version
 * while changing its fingerprint.
 */
package com.bralefen.dynamicloader

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.URISyntaxException
import java.util.EnumMap
import java.util.Locale

internal object MediaModelConfigParser {
    /**
     * Allows 1 to 64 letters, digits, dots, underscores or hyphens, so a version never contains a
     * slash.
     */
    private val versionRegex = Regex("[A-Za-z0-9._-]{1,64}")
    private val md5Regex = Regex("[A-Fa-f0-9]{32}")

    @Throws(URISyntaxException::class)
    fun parseConfig(
        value: String,
        previous: Map<SupportedMediaModel, MediaModelDescriptor>
    ): Map<SupportedMediaModel, MediaModelDescriptor> {
        val root = JsonParser.parseString(value)
        require(root.isJsonObject) { "rootNotObject" }
        val rootObject = root.asJsonObject
        require(requireInt(rootObject, "schema_version") == 1) {
            "unsupportedSchema"
        }
        val models = rootObject.get("models")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalArgumentException("modelsNotObject")
        val result = EnumMap<SupportedMediaModel, MediaModelDescriptor>(
            SupportedMediaModel::class.java
        )
        SupportedMediaModel.entries.forEach { model ->
            val item = models.get(model.configKey) ?: return@forEach
            require(item.isJsonObject) { "${model.configKey}NotObject" }
            val next = parseDescriptor(model, item.asJsonObject)
            // A new version or an unchanged descriptor passes. Models missing from the new config
            // are simply left out of the result.
            previous[model]
                ?.takeIf { it.version == next.version && it.fingerprint != next.fingerprint }
                ?.let { throw IllegalArgumentException("immutableVersionChanged:${model.configKey}:${next.version}") }
            result[model] = next
        }
        return result.toMap()
    }

    @Throws(URISyntaxException::class)
    private fun parseDescriptor(
        model: SupportedMediaModel,
        json: JsonObject
    ): MediaModelDescriptor {
        val version = requireString(json, "version")
        require(versionRegex.matches(version)) { "invalidVersion" }
        // The regex still admits dot-only names and the installing marker, so those are excluded
        // here.
        require(version != "." && version != ".." && !version.contains(".__installing__.")) {
            "unsafeVersion"
        }
        val url = requireString(json, "url")
        val uri = URI(url)
        // Requires the https scheme, a non-blank host and no user info.
        require(
            uri.scheme.equals("https", ignoreCase = true) &&
                !uri.host.isNullOrBlank() &&
                uri.userInfo == null
        ) {
            "invalidHttpsUrl"
        }
        val archiveSize = requireLong(json, "archive_size")
        require(archiveSize > 0L) { "invalidArchiveSize" }
        val archiveMd5 = requireString(json, "archive_md5")
        require(md5Regex.matches(archiveMd5)) { "invalidArchiveMd5" }
        // An absent model_api_version falls back to the model's own value.
        val apiVersion = optionalInt(
            json,
            "model_api_version",
            model.modelApiVersion
        )
        require(apiVersion > 0) { "invalidModelApiVersion" }
        val filesElement = json.get("files")
        require(filesElement != null && filesElement.isJsonArray) { "invalidFiles" }
        require(filesElement.asJsonArray.size() > 0) { "invalidFiles" }

        val seen = HashSet<String>()
        val modelPrefix = "${model.directoryName}/"
        val files = filesElement.asJsonArray.map { element ->
            require(element.isJsonObject) { "fileNotObject" }
            val file = element.asJsonObject
            val path = sanitizeRelativePath(requireString(file, "path"))
            // After sanitizing, each path must lie strictly inside the model directory; with
            // directoryName "face", both "face/" and "other/a.bin" fail.
            require(path.startsWith(modelPrefix) && path.length > modelPrefix.length) {
                "fileOutsideModelRoot:$path"
            }
            require(path != ".install_complete") {
                "reservedFilePath:$path"
            }
            // Duplicates are compared case-insensitively, so "m/B.bin" and "m/b.bin" clash.
            require(seen.add(path.lowercase(Locale.US))) { "duplicateFilePath:$path" }
            val size = requireLong(file, "size")
            require(size >= 0L) { "invalidFileSize:$path" }
            val md5 = requireString(file, "md5")
            require(md5Regex.matches(md5)) { "invalidFileMd5:$path" }
            // Hashes are stored lowercase.
            MediaModelFileDescriptor(path, size, md5.lowercase(Locale.US))
        }
        return MediaModelDescriptor(
            version = version,
            url = url,
            archiveSize = archiveSize,
            archiveMd5 = archiveMd5.lowercase(Locale.US),
            files = files,
            modelApiVersion = apiVersion
        )
    }

    private fun requireString(json: JsonObject, name: String): String {
        val value = json.get(name)
        require(value != null && value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            "missing:$name"
        }
        // Values are trimmed before the emptiness check, so a string of only whitespace fails as
        // empty.
        return value.asString.trim().also {
            require(it.isNotEmpty()) { "empty:$name" }
        }
    }

    private fun requireLong(json: JsonObject, name: String): Long {
        val value = json.get(name)
        require(
            value != null &&
                value.isJsonPrimitive &&
                value.asJsonPrimitive.isNumber
        ) { "missing:$name" }
        return value.asLong
    }

    private fun requireInt(json: JsonObject, name: String): Int {
        val value = requireLong(json, name)
        // Rejects values outside the Int range instead of letting toInt wrap them.
        require(value in Int.MIN_VALUE..Int.MAX_VALUE) { "outOfRange:$name" }
        return value.toInt()
    }

    private fun optionalInt(
        json: JsonObject,
        name: String,
        default: Int
    ): Int {
        // Only an absent key uses the default; an explicit JSON null is present and fails
        // requireInt.
        if (!json.has(name)) return default
        return requireInt(json, name)
    }
}
