/*
 * Binds the searchLoveAuthor path, with the f query value from XpackConfig, to a parser for
 * KnightLoveAnchorSearchInfo. Its error mapper builds a FailureWrapper from the error, code,
 * message and JSON, turning each null into an empty string.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.XpackConfig
import com.bralefen.network.ClubService
import com.bralefen.kotlin.Failure

object KnightLoveAnchorSearchService : ClubService<KnightLoveAnchorSearchInfo, KnightLoveAnchorSearchParams>(
        "/Knight/Club/searchLoveAuthor?f=${XpackConfig.getFParam()}",
        { KnightLoveAnchorSearchInfo.fromJSON(it) },
        { error, code, message, json ->
            Failure.FailureWrapper(
                    error?.toString() ?: "", code.toString(), message ?: "", json?.toString() ?: ""
            )
        }
)
