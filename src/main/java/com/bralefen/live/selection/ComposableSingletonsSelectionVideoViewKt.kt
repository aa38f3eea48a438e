/*
 * Holds a shared overlay lambda for a Box that draws nothing.
 */
package com.bralefen.live.selection

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object ComposableSingletonsSelectionVideoViewKt {
    val overlayContent: @Composable (BoxScope.() -> Unit) = {
    }
}
