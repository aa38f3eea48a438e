/*
 * Immutable record of where game content comes from: an https URI with a host, no user info and no
 * fragment, plus an optional channel or resource record. All of these are checked in init, so an
 * invalid instance throws IllegalArgumentException. The only public constructor sets the channel
 * to null and always builds a Resource.
 */
package com.bralefen.game.sdk.internal

import java.net.URI

class ResolvedContent private constructor(
    val uri: URI,
    val channel: String?,
    val resource: Resource?,
) {
    init {
        require(
            uri.scheme == "https" &&
                uri.host != null &&
                uri.userInfo == null &&
                uri.fragment == null,
        )
        require(channel == null || CatalogModels.isValidChannel(channel))
        resource?.let {
            // The size must be between 1 byte and 64 MiB inclusive; 0 and 67108865 both fail.
            require(it.size in 1..(64L * 1024L * 1024L))
            require(CatalogModels.sha256Pattern.matches(it.sha256) && it.platform == "android")
        }
    }

    constructor(uri: URI, size: Long, sha256: String, platform: String) : this(
        uri,
        null,
        Resource(size, sha256, platform),
    )

    data class Resource(val size: Long, val sha256: String, val platform: String)
}
