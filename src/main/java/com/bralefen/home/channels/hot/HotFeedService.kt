package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.GetServiceE

/**
 * Fetches one page of the hot feed.
 */
interface HotFeedService : GetServiceE<HotFeedServiceParams, FocusData>
