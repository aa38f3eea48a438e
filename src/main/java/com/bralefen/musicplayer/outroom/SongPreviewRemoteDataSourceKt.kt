/*
 * Builds the preview API service and turns a preview URL response into an ordered playback plan.
 */
@file:JvmName("SongPreviewRemoteDataSourceKt")

package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiScheme
import com.bralefen.core.network.CoreNetwork

internal fun createSongPreviewApi(): SongPreviewApi {
    return CoreNetwork.createService(ApiBase(ApiDomain.Live, ApiScheme.Https), SongPreviewApi::class.java)
}

internal fun String?.takeIfNotBlank(): String? {
    return takeIf { !it.isNullOrBlank() }
}

/**
 * Throws if the response belongs to a different song or yields no playable candidate. Media
 * entries with blank URLs are dropped.
 */
internal fun SongPreviewUrlDto.toPlaybackPlan(expectedSongId: String): SongPreviewPlaybackPlan {
    if (songId != expectedSongId) {
        error("Song preview response id mismatch")
    }

    val resources = playInfo?.mediaList
        .orEmpty()
        .mapNotNull { media ->
            val url = media.url.orEmpty().trim()
            if (url.isEmpty()) {
                null
            } else {
                PreviewMediaResource(
                    url = url,
                    fileType = media.fileType.orEmpty()
                )
            }
        }
        .toMutableList()

    // The legacy play url is kept as a fallback when it is not already in the media list.
    val legacyUrl = playUrl.orEmpty().trim()
    // The added legacy resource has an empty file type, so its kind alone decides whether it
    // becomes a normal candidate.
    if (legacyUrl.isNotEmpty() && resources.none { it.url == legacyUrl }) {
        resources.add(PreviewMediaResource(url = legacyUrl, fileType = ""))
    }

    // The order is original-track candidates in media order, then an accompaniment candidate for
    // each MKV_DUAL resource. For example, resource A of kind MKV_DUAL and B of kind MP3_ORIGINAL
    // give A DUAL_ORIGINAL, B DIRECT_ORIGINAL, A DUAL_ACCOMPANIMENT.
    val candidates = resources
        .mapNotNull { resource ->
            when (resource.kind) {
                PreviewMediaKind.MP3_ORIGINAL -> {
                    SongPreviewPlaybackCandidate(
                        url = resource.url,
                        mode = SongPreviewPlaybackMode.DIRECT_ORIGINAL
                    )
                }

                PreviewMediaKind.MKV_DUAL -> {
                    SongPreviewPlaybackCandidate(
                        url = resource.url,
                        mode = SongPreviewPlaybackMode.DUAL_ORIGINAL
                    )
                }

                PreviewMediaKind.UNKNOWN -> null
            }
        }
        .plus(
            resources
                .filter { it.kind == PreviewMediaKind.MKV_DUAL }
                .map { resource ->
                    SongPreviewPlaybackCandidate(
                        url = resource.url,
                        mode = SongPreviewPlaybackMode.DUAL_ACCOMPANIMENT
                    )
                }
        )
        .distinct()
        .toMutableList()

    // This runs when the legacy URL's kind is UNKNOWN, including when the same URL was already in
    // the media list. The legacy URL then goes last as LEGACY_DEFAULT.
    if (legacyUrl.isNotEmpty() && candidates.none { it.url == legacyUrl }) {
        candidates.add(
            SongPreviewPlaybackCandidate(
                url = legacyUrl,
                mode = SongPreviewPlaybackMode.LEGACY_DEFAULT
            )
        )
    }

    if (candidates.isEmpty()) {
        error("Song preview resources are empty")
    }

    return SongPreviewPlaybackPlan(candidates = candidates)
}
