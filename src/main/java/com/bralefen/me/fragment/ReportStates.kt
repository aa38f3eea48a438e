package com.bralefen.me.fragment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly

// Reads and writes of the anchor center's report states (the live report item reads them while it
// composes, so it recomposes when they change).

internal fun State<String>.getStringState(): String = value

internal fun State<AuthorLiveDaily>.getDailyState(): AuthorLiveDaily = value

internal fun State<AuthorLiveMonthly>.getMonthlyState(): AuthorLiveMonthly = value

/** Shows (true) or hides the day picker. */
internal fun MutableState<Boolean>.setDaySelectShownPublic(shown: Boolean) {
    value = shown
}

/** Shows (true) or hides the month picker. */
internal fun MutableState<Boolean>.setMonthSelectShownPublic(shown: Boolean) {
    value = shown
}
