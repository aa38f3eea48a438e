/*
 * Wraps a list of NewDynamicCommonItem entries as a single BaseFeed item.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.feed.BaseFeed

@Keep
@StabilityInferred(parameters = 0)
data class NewDynamicCommon(val list: List<NewDynamicCommonItem>) : BaseFeed()
