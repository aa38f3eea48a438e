/*
 * One page of dynamic feeds, handing more, offset and feeds straight to ListWrapper.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.ListWrapper
import com.bralefen.bean.feed.BaseFeed

data class MyDynamicFeedResult(val more:Boolean,val offset:String?,val feeds:List<BaseFeed>): ListWrapper<BaseFeed>(more, offset, feeds)
