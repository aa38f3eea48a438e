package com.bralefen.staggeredfeed

import com.bralefen.network.service.live.GetLiveParams

/** The request of one page of a staggered live list: the page's parameters and the plugins that add their cards to it. */
data class GetStaggeredLivesUseCaseParams(
    val params: GetLiveParams,
    val plugins: List<StaggeredFeedPlugin>,
)
