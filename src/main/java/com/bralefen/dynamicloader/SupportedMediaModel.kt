package com.bralefen.dynamicloader

/**
 * The media models that are downloaded at run time (see MediaModelManager). Each has its [key]
 * (its folder under the models root, its name in logs and install markers), its [configKey] in
 * the cloud config's "models" object, the [directoryName] that every file of its archive lies
 * under, and the [entryName] of the single inner archive that a wrapped download may hold.
 *
 * API versions: [apiVersion] is the model API this app speaks; configs and manifests must carry
 * it ([modelApiVersion] fills an absent field, [manifestApiVersion] and [requiredApiVersion] are
 * what a descriptor must match), and [legacyArchiveApiVersion] is the version of archives stored
 * before the field existed.
 */
enum class SupportedMediaModel(
    val key: String,
    val configKey: String,
    val directoryName: String,
    val entryName: String,
    val apiVersion: Int
) {
    DANCE("dance", "dance", "dance_model", "dance_model.zip", 1),
    SINGING("singing", "singing", "singing_model", "singing_model.zip", 1),
    MULTIMODAL_SINGING("multimodal_singing", "multimodal_singing", "multimodal_singing_model", "multimodal_singing_model.zip", 1);

    val modelApiVersion: Int
        get() = apiVersion

    val manifestApiVersion: Int
        get() = apiVersion

    val requiredApiVersion: Int
        get() = apiVersion

    val legacyArchiveApiVersion: Int
        get() = LEGACY_ARCHIVE_API_VERSION

    companion object {
        private const val LEGACY_ARCHIVE_API_VERSION = 1
    }
}
