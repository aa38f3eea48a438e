/*
 * Defines how the loading state looks: an animation drawable resource, a background color and how
 * its content is laid out.
 */
package com.bralefen.main.feed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.bralefen.baseui.R

/**
 * Defaults are white background and MatchParent layout, so a bare constructor call gives a
 * full-size loading view.
 */
@Immutable
data class UISwipeRefreshLoadingStateConfig(
    @DrawableRes val animationRes: Int = R.drawable.z3,
    val backgroundColor: Color = Color.White,
    val contentLayout: UISwipeRefreshStateContentLayout = UISwipeRefreshStateContentLayout.MatchParent,
)
