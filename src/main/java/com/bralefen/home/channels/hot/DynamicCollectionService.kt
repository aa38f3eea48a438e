/*
 * A GetServiceE taking DynamicCollectionServiceParams and yielding FocusData.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.GetServiceE

interface DynamicCollectionService : GetServiceE<DynamicCollectionServiceParams, FocusData>
