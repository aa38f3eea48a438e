/*
 * The fallback status used until install runs: each read builds a new non-member snapshot with
 * Unknown source, so getStatus reports 0.
 */
package com.bralefen.jiaoyoucard.api

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshotSource

internal object NoopJiaoyouCardStatusService : JiaoyouCardStatusService {
    override val snapshot: JiaoyouCardSnapshot
        get() = JiaoyouCardSnapshot(
            isMember = false,
            source = JiaoyouCardSnapshotSource.Unknown,
        )
}
