/*
 * Pairs a feed's details with its author and an integer type code.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class NewLiveFeed(val feed: NewLiveFeedDetail, val author: NewLiveFeedAuthor, val type: Int)
