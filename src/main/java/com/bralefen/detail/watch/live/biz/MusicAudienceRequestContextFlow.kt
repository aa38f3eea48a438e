/*
 * Exposes room user updates as a flow of request contexts. Each downstream collection subscribes
 * to the source once, and every update is mapped by a context collector bound to the fragment.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.proom.bean.ProomUsers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MusicAudienceRequestContextFlow(
    private val source: Flow<ProomUsers?>,
    private val fragment: LiveBizFragment
) : Flow<MusicAudienceRequestContext> {
    override suspend fun collect(collector: FlowCollector<MusicAudienceRequestContext>) {
        source.collect(MusicAudienceRequestContextCollector(collector, fragment))
    }
}
