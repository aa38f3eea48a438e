/*
 * Defines how the error state looks: optional message and action text, an icon resource, show
 * flags for icon and action, a background color and a content layout.
 */
package com.bralefen.main.feed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.bralefen.baseui.R

/**
 * Every field has a default, so callers name only what differs; null text values are allowed.
 */
@Immutable
data class UISwipeRefreshErrorStateConfig(
    val text: String? = null,
    @DrawableRes val iconRes: Int = R.drawable.b4,
    val showIcon: Boolean = true,
    val showAction: Boolean = true,
    val reserveActionSpaceWhenHidden: Boolean = false,
    val actionText: String? = null,
    val backgroundColor: Color = Color(0xFFF4F4F4),
    val contentLayout: UISwipeRefreshStateContentLayout = UISwipeRefreshStateContentLayout.MatchParent,
)
