/*
 * Carries one title string as a BaseFeed item; only its type sets it apart from
 * NewDynamicTitleFocus.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.feed.BaseFeed

@Keep
@StabilityInferred(parameters = 1)
data class NewDynamicTitleInterested(val title: String) : BaseFeed()
