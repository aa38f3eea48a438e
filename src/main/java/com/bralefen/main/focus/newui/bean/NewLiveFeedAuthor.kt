/*
 * Identifies a live feed's author by a string uid alone.
 */
package com.bralefen.main.focus.newui.bean

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class NewLiveFeedAuthor(val uid: String)
