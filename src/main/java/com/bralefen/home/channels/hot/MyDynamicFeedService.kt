/*
 * Contract for fetching FocusData with MyDynamicFeedServiceParams in the GetServiceE request
 * shape.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.GetServiceE

interface MyDynamicFeedService : GetServiceE<MyDynamicFeedServiceParams,FocusData>
