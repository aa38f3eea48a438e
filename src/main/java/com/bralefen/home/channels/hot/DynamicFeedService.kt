package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.GetServiceE

/**
 * 动态FeedService
 */
interface DynamicFeedService : GetServiceE<DynamicFeedServiceParams, FocusData>
